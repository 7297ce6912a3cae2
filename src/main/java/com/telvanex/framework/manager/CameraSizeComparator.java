/*
 * Orders camera sizes by pixel area, largest first, so sorting a size list puts the highest
 * resolution at index 0, and equal areas compare as equal.
 */
package com.telvanex.framework.manager;

import android.hardware.Camera;

import java.util.Comparator;

final class CameraSizeComparator implements Comparator<Camera.Size> {
    final CameraConfigurationManager configurationManager;

    CameraSizeComparator(CameraConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    @Override
    public final int compare(Camera.Size a, Camera.Size b) {
        // For example, 1920x1080 gives 2073600 and sorts before 1280x720 at 921600.
        int aPixels = a.height * a.width;
        int bPixels = b.height * b.width;
        if (bPixels < aPixels) {
            return -1;
        }
        if (bPixels > aPixels) {
            return 1;
        }
        return 0;
    }
}
