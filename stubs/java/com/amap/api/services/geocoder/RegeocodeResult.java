/*
 * Stand-in for the AMap search SDK (com.amap.api.services): the answer to a RegeocodeQuery.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    /** Null when the geocoder found no address for the point. */
    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
