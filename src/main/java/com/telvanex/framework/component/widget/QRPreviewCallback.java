/*
 * Decodes each camera preview frame with ZBar. Once a non-empty code is found, it stops the
 * preview, the frame callbacks and autofocus, then finishes the host activity.
 */
package com.telvanex.framework.component.widget;

import android.hardware.Camera;
import android.text.TextUtils;

import com.dtr.zbar.build.ZBarDecoder;

final class QRPreviewCallback implements Camera.PreviewCallback {

    final QRCodeScannerWidget widget;

    QRPreviewCallback(final QRCodeScannerWidget w) {
        widget = w;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size dataSize = cam.getParameters().getPreviewSize();
        // Rotate the luminance plane by 90 degrees for portrait decoding
        byte[] rawData = new byte[data.length];
        for (int i = 0; i < dataSize.height; i++) {
            for (int j = 0; j < dataSize.width; j++) {
                // The pixel at row i, column j moves to row j, column height-1-i. With a 4x2
                // frame, index 0 goes to 1 and index 4 (row 1, column 0) goes to 0. Only the
                // width*height luminance bytes are copied; the rest of rawData stays zero.
                rawData[j * dataSize.height + dataSize.height - i - 1] = data[i * dataSize.width + j];
            }
        }
        // Width and height are swapped to match the rotated buffer before the crop rectangle is
        // computed and the decoder is called.
        int tmp = dataSize.width;
        dataSize.width = dataSize.height;
        dataSize.height = tmp;
        QRCodeScannerWidget.computeCropRect(widget);
        String code = new ZBarDecoder().decodeCrop(rawData, dataSize.width, dataSize.height, widget.cropRect.left, widget.cropRect.top, widget.cropRect.width(), widget.cropRect.height());
        if (!TextUtils.isEmpty(code)) {
            QRCodeScannerWidget.markPreviewPaused(widget);
            widget.camera.setPreviewCallback(null);
            widget.camera.stopPreview();
            QRCodeScannerWidget.stopAutoFocusing(widget);
            widget.getActivity().finish();
        }
    }

}
