/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.model.BitmapDescriptor (the served SDK
 * draws with a native renderer that does not run here). A marker image: a drawable resource, or
 * the default pin in a hue.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;
    private final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }

    /** The drawable resource, or 0 for the default pin. */
    public int getResourceId() {
        return resourceId;
    }

    public float getHue() {
        return hue;
    }
}
