/*
 * Stand-in for the AMap map SDK class com.amap.api.maps.AMap (the served SDK draws with a native
 * renderer that does not run here). The state of a plain map with no map data: camera, markers
 * and listeners, drawn by the view of SupportMapFragment. Camera moves are reported to the camera
 * listener right after they are made.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings();
    CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10);
    OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    View view;

    void redraw() {
        if (view != null)
            view.invalidate();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this::redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    public void clear() {
        markers.clear();
        redraw();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void animateCamera(CameraUpdate update) {
        moveTo(update.position, true);
    }

    /** Moves the camera; finished tells the listener that the move has come to rest. */
    void moveTo(final CameraPosition position, boolean finished) {
        camera = position;
        redraw();
        final OnCameraChangeListener listener = cameraChangeListener;
        if (listener == null)
            return;
        if (finished)
            handler.post(() -> {
                listener.onCameraChange(position);
                listener.onCameraChangeFinish(position);
            });
        else
            listener.onCameraChange(position);
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationType(int type) {
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
