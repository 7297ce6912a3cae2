package com.telvanex.framework.manager;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chooses the camera's preview size for the screen and applies it. Sizes are in the camera's own
 * landscape orientation; the preview is shown turned by 90 degrees for a portrait screen.
 */
final class CameraConfigurationManager {
    private static final String TAG = CameraConfigurationManager.class.getSimpleName();

    /**
     * Smaller previews are too coarse to decode from.
     */
    private static final int MIN_PREVIEW_PIXELS = 480 * 320;

    /**
     * How far a preview's aspect ratio may differ from the screen's.
     */
    private static final double MAX_ASPECT_DISTORTION = 0.15;

    private final Context context;
    private Point cameraResolution;

    CameraConfigurationManager(Context context) {
        this.context = context;
    }

    void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // landscape screen size, to compare with the camera's sizes
        Point screen = new Point(Math.max(metrics.widthPixels, metrics.heightPixels),
                Math.min(metrics.widthPixels, metrics.heightPixels));
        cameraResolution = findBestPreviewSize(parameters, screen);
        Log.i(TAG, "Screen " + screen.x + "x" + screen.y + ", preview " + cameraResolution.x + "x" + cameraResolution.y);
    }

    /**
     * In safe mode only the preview size and orientation are set, not the focus mode.
     */
    void setDesiredCameraParameters(Camera camera, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            Log.w(TAG, "Device error: no camera parameters are available.");
            return;
        }
        if (!safeMode) {
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
        }
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
    }

    Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * The largest supported size with the screen's aspect ratio, no larger than the screen; the
     * camera's current size when none fits.
     */
    private Point findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        Camera.Size current = parameters.getPreviewSize();
        List<Camera.Size> supported = parameters.getSupportedPreviewSizes();
        if (supported != null) {
            List<Camera.Size> sizes = new ArrayList<Camera.Size>(supported);
            Collections.sort(sizes, new CameraSizeComparator(this));
            double screenRatio = (double) screen.x / (double) screen.y;
            for (Camera.Size size : sizes) {
                int pixels = size.width * size.height;
                if (pixels < MIN_PREVIEW_PIXELS || pixels > screen.x * screen.y) {
                    continue;
                }
                int longSide = Math.max(size.width, size.height);
                int shortSide = Math.min(size.width, size.height);
                double distortion = Math.abs((double) longSide / (double) shortSide - screenRatio);
                if (distortion <= MAX_ASPECT_DISTORTION) {
                    return new Point(size.width, size.height);
                }
            }
        }
        return new Point(current.width, current.height);
    }
}
