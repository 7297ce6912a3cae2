/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.CameraUpdateFactory (the served SDK draws
 * with a native renderer that does not run here). Makes camera moves.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
