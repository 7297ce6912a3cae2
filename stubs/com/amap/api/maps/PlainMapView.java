/*
 * Part of the AMap map stand-in (no such class in the map SDK; the served SDK draws with a native
 * renderer that does not run here). The view behind SupportMapFragment: with no map data it draws
 * a neutral grid in Web Mercator projection around the camera, the markers with their info
 * windows, and lets the user pan (when gestures are on) and tap markers.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

/**
 * Draws camera, markers and info windows from the shared AMap state; every AMap change calls
 * invalidate on it, so it reads that state again on each draw. Touch handling is simpler than the
 * AMap map view: only a one-finger drag pans, and the camera is reported at rest on lift. There is
 * no pinch, double-tap or rotate gesture, so zoom changes only through camera updates. A tap picks
 * the marker drawn last, and its info window is shown unless the click listener returns true. Once
 * shown, an info window stays on screen, since nothing here hides it.
 */
class PlainMapView extends View {
    private final AMap map;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pin = new Path();
    private float lastX, lastY, downX, downY;
    private boolean panning;

    PlainMapView(Context context, AMap map) {
        super(context);
        this.map = map;
        density = getResources().getDisplayMetrics().density;
    }

    private double worldSize() {
        return 256 * density * Math.pow(2, map.camera.zoom);
    }

    /** Web Mercator position of a point in pixels of the whole world at the camera's zoom. */
    private PointF world(LatLng point) {
        double size = worldSize();
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        double x = (point.longitude + 180) / 360 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new PointF((float) x, (float) y);
    }

    private LatLng fromWorld(double x, double y) {
        double size = worldSize();
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360 - 180);
    }

    private PointF screen(LatLng point) {
        PointF p = world(point);
        PointF c = world(map.camera.target);
        return new PointF(p.x - c.x + getWidth() / 2f, p.y - c.y + getHeight() / 2f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        PointF c = world(map.camera.target);
        float step = 64 * density;
        paint.setColor(0xFFDDD8CF);
        paint.setStrokeWidth(density);
        for (float x = (getWidth() / 2f - c.x) % step; x < getWidth(); x += step)
            canvas.drawLine(x, 0, x, getHeight(), paint);
        for (float y = (getHeight() / 2f - c.y) % step; y < getHeight(); y += step)
            canvas.drawLine(0, y, getWidth(), y, paint);
        for (Marker marker : map.markers)
            if (marker.getPosition() != null)
                drawMarker(canvas, marker);
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        MarkerOptions options = marker.getOptions();
        PointF p = screen(marker.getPosition());
        float w = 24 * density, h = 36 * density;
        float left = p.x - options.getAnchorU() * w, top = p.y - options.getAnchorV() * h;
        Drawable icon = null;
        if (options.getIcon().getResourceId() != 0) {
            try {
                icon = getResources().getDrawable(options.getIcon().getResourceId(), null);
            } catch (RuntimeException e) {
                icon = null;
            }
        }
        if (icon != null) {
            icon.setBounds((int) left, (int) top, (int) (left + w), (int) (top + h));
            icon.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.HSVToColor(new float[]{options.getIcon().getHue(), 0.9f, 0.9f}));
            pin.reset();
            pin.moveTo(left + w / 2, top + h);
            pin.lineTo(left + w * 0.1f, top + w / 2);
            pin.lineTo(left + w * 0.9f, top + w / 2);
            pin.close();
            canvas.drawPath(pin, paint);
            canvas.drawCircle(left + w / 2, top + w / 2, w / 2, paint);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(left + w / 2, top + w / 2, w / 5, paint);
        }
        if (marker.isInfoWindowShown())
            drawInfoWindow(canvas, marker, left + w / 2, top);
    }

    private void drawInfoWindow(Canvas canvas, Marker marker, float cx, float bottom) {
        String title = marker.getTitle(), snippet = marker.getSnippet();
        String[] lines = title != null && snippet != null ? new String[]{title, snippet}
                : new String[]{title != null ? title : snippet != null ? snippet : ""};
        paint.setTextSize(14 * density);
        float width = 0;
        for (String line : lines)
            width = Math.max(width, paint.measureText(line));
        float pad = 8 * density, lineHeight = 18 * density;
        RectF box = new RectF(cx - width / 2 - pad, bottom - lines.length * lineHeight - 2 * pad, cx + width / 2 + pad, bottom);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
        paint.setColor(0xFF333333);
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], box.left + pad, box.top + pad + (i + 1) * lineHeight - 4 * density, paint);
    }

    private Marker markerAt(float x, float y) {
        float reach = 24 * density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (marker.getPosition() == null)
                continue;
            PointF p = screen(marker.getPosition());
            if (Math.abs(p.x - x) < reach && y < p.y + reach / 2 && y > p.y - 2 * reach)
                return marker;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!map.uiSettings.gesturesEnabled)
                    return true;
                if (!panning && Math.hypot(event.getX() - downX, event.getY() - downY) > 8 * density)
                    panning = true;
                if (panning) {
                    PointF c = world(map.camera.target);
                    LatLng target = fromWorld(c.x - (event.getX() - lastX), c.y - (event.getY() - lastY));
                    map.moveTo(new CameraPosition(target, map.camera.zoom), false);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    map.moveTo(map.camera, true);
                } else {
                    Marker marker = markerAt(event.getX(), event.getY());
                    if (marker != null && (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)))
                        marker.showInfoWindow();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
