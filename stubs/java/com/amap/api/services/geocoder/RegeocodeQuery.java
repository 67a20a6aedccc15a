/*
 * Stand-in for the AMap search SDK (com.amap.api.services): a reverse geocoding request for a
 * point. Android's Geocoder, which answers it, takes no search radius or coordinate system, so
 * those are accepted and not used.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
