/*
 * Shows a finished QR bitmap in the QR widget held by the WeQrCodeRunnable that created this task;
 * that runnable posts it to the widget's handler.
 */
package com.telvanex.framework.widget;

import android.graphics.Bitmap;

final class WeQrCodeImageRunnable implements Runnable {
    final WeQrCodeRunnable parent;
    final Bitmap bitmap;
    WeQrCodeImageRunnable(WeQrCodeRunnable wqr, Bitmap b) {
        parent = wqr;
        bitmap = b;
    }
    @Override
    public final void run() {
        parent.qrCode.setImageBitmap(bitmap);
    }
}
