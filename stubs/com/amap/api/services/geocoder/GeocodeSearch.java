/*
 * Stand-in for the AMap search SDK class com.amap.api.services.geocoder.GeocodeSearch (the old
 * search API the project calls is not served, and no AMap search server is reachable here). With
 * no server, an address-at-point request answers (on the main thread, code 0) with an empty
 * address.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(() -> {
            if (listener != null)
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress("")), 0);
        });
    }
}
