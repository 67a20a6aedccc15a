/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the locating client, handed on to
 * android.location. Fixes come from LocationManager's enabled providers; Geocoder names their
 * city (off the main thread); the listener gets each AMapLocation on the main thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation lastLocation;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (option.onceLocation) {
                stopLocation();
            }
            locate(location);
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /**
     * Asks every enabled provider except the passive one for fixes. With none enabled, or without
     * the location permission, the listener gets a location with a non-zero error code.
     */
    public void startLocation() {
        boolean requested = false;
        try {
            for (String provider : locationManager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    locationManager.requestLocationUpdates(provider, option.interval, 0, updates, Looper.getMainLooper());
                    requested = true;
                }
            }
        } catch (SecurityException e) {
            requested = false;
        }
        if (!requested) {
            final AMapLocation failed = new AMapLocation(AMapLocation.ERROR_NO_FIX);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onLocationChanged(failed);
                    }
                }
            });
        }
    }

    public void stopLocation() {
        locationManager.removeUpdates(updates);
    }

    /**
     * The last fix this client delivered, else the newest fix any provider still knows (without a
     * city), else null.
     */
    public AMapLocation getLastKnownLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        Location newest = null;
        try {
            for (String provider : locationManager.getAllProviders()) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest == null ? null : new AMapLocation(newest, null);
    }

    private void locate(final Location fix) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String city = null;
                try {
                    List<Address> addresses = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                    }
                } catch (IOException e) {
                    // No geocoder could be reached: the fix goes on without a city.
                    e.printStackTrace();
                }
                final AMapLocation location = new AMapLocation(fix, city);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        lastLocation = location;
                        if (listener != null) {
                            listener.onLocationChanged(location);
                        }
                    }
                });
            }
        }).start();
    }
}
