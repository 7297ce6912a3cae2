/*
 * Stand-in for the AMap search SDK class com.amap.api.services.core.LatLonPoint (the old search
 * API the project calls is not served, and no AMap search server is reachable here). A latitude
 * and longitude; toString gives "lat,lng".
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }
}
