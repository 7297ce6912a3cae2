/*
 * Sends an image long press to the component's long-click action and returns true, so no ordinary
 * click follows.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeImageLongClickListener implements View.OnLongClickListener {
    final WeImage image;

    WeImageLongClickListener(WeImage wi) {
        image = wi;
    }

    @Override
    public final boolean onLongClick(View v) {
        image.component.getLongClick().fire(v, null);
        return true;
    }
}
