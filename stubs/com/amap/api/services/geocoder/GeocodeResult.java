/*
 * Stand-in for the AMap search SDK class com.amap.api.services.geocoder.GeocodeResult (the old
 * search API the project calls is not served, and no AMap search server is reachable here). The
 * answer to an address search; this search is never made.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
