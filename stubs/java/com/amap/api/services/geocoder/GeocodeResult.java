/*
 * Stand-in for the AMap search SDK (com.amap.api.services): the answer to a forward geocoding
 * request, which nothing makes; it exists for OnGeocodeSearchListener's shape.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
