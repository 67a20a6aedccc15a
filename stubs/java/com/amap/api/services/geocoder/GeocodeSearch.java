/*
 * Stand-in for the AMap search SDK (com.amap.api.services): reverse geocoding handed on to
 * Android's Geocoder, run off the main thread, answered on the main thread with code 1000 for a
 * search that ran (with or without an address found) or 1800 when no geocoder could be reached.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class GeocodeSearch {

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_UNREACHABLE = 1800;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context;
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = null;
                int code;
                try {
                    List<Address> addresses = new Geocoder(context).getFromLocation(query.point.getLatitude(), query.point.getLongitude(), 1);
                    RegeocodeAddress address = null;
                    if (addresses != null && !addresses.isEmpty()) {
                        Address found = addresses.get(0);
                        // Only a city is kept: the locality, or else the admin area, which may
                        // itself be null. AMap's own RegeocodeAddress also carries the province,
                        // district and formatted address, which this stub drops.
                        address = new RegeocodeAddress(found.getLocality() != null ? found.getLocality() : found.getAdminArea());
                    }
                    result = new RegeocodeResult(address);
                    code = CODE_SUCCESS;
                } catch (IOException e) {
                    code = CODE_UNREACHABLE;
                }
                final RegeocodeResult answer = result;
                final int rCode = code;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(answer, rCode);
                        }
                    }
                });
            }
        }).start();
    }
}
