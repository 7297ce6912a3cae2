/*
 * Sends a long press on an icon-font widget to the component's long-click action and returns true,
 * so no ordinary click follows.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeIconfontLongClickListener implements View.OnLongClickListener {
    final WeIconfont iconfont;

    WeIconfontLongClickListener(WeIconfont wi) {
        iconfont = wi;
    }

    @Override
    public final boolean onLongClick(View v) {
        iconfont.component.getLongClick().fire(v, null);
        return true;
    }
}
