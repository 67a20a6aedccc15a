/*
 * Stand-in for the AMap location SDK (com.amap.api.location): how often the client locates.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    boolean onceLocation;
    long interval = 2000;

    /** Stop after the first fix. Off by default. */
    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }
}
