package com.telvanex.framework.component;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;

/**
 * The map shows one marker, titled with the address; touching it shows that title instead of
 * moving the map.
 */
final class ValueMarkerClickListener implements AMap.OnMarkerClickListener {

    final WeMap map;

    ValueMarkerClickListener(WeMap map) {
        this.map = map;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        marker.showInfoWindow();
        return true;
    }
}
