/*
 * Stand-in for the AMap search SDK class com.amap.api.services.geocoder.RegeocodeResult (the old
 * search API the project calls is not served, and no AMap search server is reachable here). The
 * answer to an address-at-point request.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress address;

    public RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
