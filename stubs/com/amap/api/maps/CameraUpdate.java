/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.CameraUpdate (the served SDK draws with a
 * native renderer that does not run here). A move of the map's camera.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
