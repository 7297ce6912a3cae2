/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.AMapUtils (the served SDK draws with a
 * native renderer that does not run here). Distance between two points, computed by Android's
 * Location.
 */
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;

public final class AMapUtils {
    private AMapUtils() {
    }

    /** Straight-line distance in metres. */
    public static float calculateLineDistance(LatLng from, LatLng to) {
        float[] result = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, result);
        return result[0];
    }
}
