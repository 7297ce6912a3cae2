/*
 * Produces a WeQrCode image view, inheriting ImageViewInflater's attribute setters and layout
 * params.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeQrCode;

/**
 * <b>功能描述：</b>二维码渲染器<br>
 */
final class QrCodeInflater extends ImageViewInflater {
    QrCodeInflater() {
        super();
    }

    @Override
    protected final View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        WeQrCode weQrCode = new WeQrCode(context, cmp);
        // FIT_XY stretches the image to fill the view bounds without keeping its aspect ratio.
        weQrCode.setScaleType(ImageView.ScaleType.FIT_XY);
        return weQrCode;
    }
}
