/*
 * Schedules the widget's autoFocusTask 500 ms after each autofocus pass, whether focusing
 * succeeded or not, which keeps the camera refocusing periodically.
 */
package com.telvanex.framework.component.widget;

import android.hardware.Camera;

final class QRAutoFocusCallback implements Camera.AutoFocusCallback {

    final QRCodeScannerWidget widget;

    QRAutoFocusCallback(QRCodeScannerWidget scannerWidget) {
        widget = scannerWidget;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        widget.handler.postDelayed(widget.autoFocusTask, 500L);
    }

}
