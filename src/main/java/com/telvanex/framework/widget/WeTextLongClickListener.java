/*
 * Sends a long press on text to the component's long-click action and returns true, so no ordinary
 * click follows.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeTextLongClickListener implements View.OnLongClickListener {
    final WeText text;

    WeTextLongClickListener(WeText wt) {
        text = wt;
    }

    @Override
    public final boolean onLongClick(View v) {
        text.mComponent.getLongClick().fire(v, null);
        return true;
    }
}
