/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.model.LatLng (the served SDK draws with a
 * native renderer that does not run here). A latitude and longitude in degrees.
 */
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
