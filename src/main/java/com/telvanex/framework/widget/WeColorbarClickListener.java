/*
 * Sends a color bar click to the click action of its component, passing the clicked view and null.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeColorbarClickListener implements View.OnClickListener {
    final WeColorbar colorbar;

    WeColorbarClickListener(WeColorbar wc) {
        colorbar = wc;
    }

    @Override
    public final void onClick(View v) {
        colorbar.component.getClick().fire(v, null);
    }
}
