/*
 * Renders the content as a QR bitmap sized to the widget's current width and height, then posts it
 * through the widget's handler so setImageBitmap runs on that handler's thread; if the bitmap is
 * null, nothing is shown.
 */
package com.telvanex.framework.widget;

import android.graphics.Bitmap;

import com.telvanex.framework.mapp.MappUtils;

final class WeQrCodeRunnable implements Runnable {
    final String content;
    final WeQrCode qrCode;
    WeQrCodeRunnable(WeQrCode qr, String str) {
        qrCode = qr;
        content = str;
    }
    @Override
    public final void run() {
        Bitmap bitmap = MappUtils.createQRImage(content, qrCode.getWidth(), qrCode.getHeight(), null);
        if (bitmap != null) {
            qrCode.handler.post(new WeQrCodeImageRunnable(this, bitmap));
        }
    }
}
