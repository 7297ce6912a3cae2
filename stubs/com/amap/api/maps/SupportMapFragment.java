/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.SupportMapFragment (the served SDK draws
 * with a native renderer that does not run here). A fragment showing its AMap in a plain map
 * view.
 */
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private AMap map;

    /** Available as soon as the fragment exists, before its view. */
    public AMap getMap() {
        if (map == null)
            map = new AMap();
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PlainMapView view = new PlainMapView(inflater.getContext(), getMap());
        getMap().view = view;
        return view;
    }

    @Override
    public void onDestroyView() {
        getMap().view = null;
        super.onDestroyView();
    }
}
