/*
 * Stand-in for the AMap search SDK class com.amap.api.services.poisearch.PoiItemDetail (the old
 * search API the project calls is not served, and no AMap search server is reachable here). The
 * details of a place.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {
    public PoiItemDetail(String poiId, LatLonPoint point, String title, String snippet) {
        super(poiId, point, title, snippet);
    }
}
