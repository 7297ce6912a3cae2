/*
 * Stand-in for the AMap search SDK class com.amap.api.services.geocoder.RegeocodeQuery (the old
 * search API the project calls is not served, and no AMap search server is reachable here). A
 * request for the address at a point.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
    }
}
