/*
 * Sends a color bar long press to the component's long-click action and returns true, so the press
 * counts as consumed and no click follows.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeColorbarLongClickListener implements View.OnLongClickListener {
    final WeColorbar colorbar;

    WeColorbarLongClickListener(WeColorbar wc) {
        colorbar = wc;
    }

    @Override
    public final boolean onLongClick(View v) {
        colorbar.component.getLongClick().fire(v, null);
        return true;
    }
}
