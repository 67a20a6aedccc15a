/*
 * Stand-in for the AMap location SDK (com.amap.api.location): receives the client's locations on
 * the main thread.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
