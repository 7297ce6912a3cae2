/*
 * Starts one camera autofocus pass with the widget's callback, but only while the widget's
 * autoFocusing flag is set, so clearing the flag ends the repeat cycle.
 */
package com.telvanex.framework.component.widget;

final class AutoFocusRunnable implements Runnable {

    final QRCodeScannerWidget widget;

    AutoFocusRunnable(QRCodeScannerWidget scannerWidget) {
        widget = scannerWidget;
    }

    @Override
    public final void run() {
        if (widget.autoFocusing) {
            widget.camera.autoFocus(widget.autoFocusCallback);
        }
    }

}
