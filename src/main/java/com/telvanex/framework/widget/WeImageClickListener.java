/*
 * Sends an image click to the click action of its component, passing the clicked view and null.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeImageClickListener implements View.OnClickListener {
    final WeImage image;

    WeImageClickListener(WeImage wi) {
        image = wi;
    }

    @Override
    public final void onClick(View v) {
        image.component.getClick().fire(v, null);
    }
}
