/*
 * Sends a click on an icon-font widget to its component's click action, passing the clicked view
 * and null.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeIconfontClickListener implements View.OnClickListener {
    final WeIconfont iconfont;

    WeIconfontClickListener(WeIconfont wi) {
        iconfont = wi;
    }

    @Override
    public final void onClick(View v) {
        iconfont.component.getClick().fire(v, null);
    }
}
