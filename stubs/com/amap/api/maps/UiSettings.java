/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.UiSettings (the served SDK draws with a
 * native renderer that does not run here). Which controls and gestures the map offers; only
 * gestures change the plain map view.
 */
package com.amap.api.maps;

public class UiSettings {
    boolean gesturesEnabled = true;

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        gesturesEnabled = enabled;
    }
}
