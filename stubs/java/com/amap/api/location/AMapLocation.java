/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a position fix with the city
 * Android's Geocoder names for it, or, when no fix could be had, an error code.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** No fix: no location provider is on, or the app may not use location. */
    static final int ERROR_NO_FIX = 12;

    private String city;
    private int errorCode;

    AMapLocation(Location fix, String city) {
        super(fix);
        this.city = city;
    }

    AMapLocation(int errorCode) {
        super("");
        this.errorCode = errorCode;
    }

    /** Null when the geocoder named no city. */
    public String getCity() {
        return city;
    }

    /** 0 for a fix. */
    public int getErrorCode() {
        return errorCode;
    }
}
