/*
 * Stand-in for the AMap search SDK class com.amap.api.services.geocoder.RegeocodeAddress (the old
 * search API the project calls is not served, and no AMap search server is reachable here). The
 * address found at a point.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress;

    public RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }
}
