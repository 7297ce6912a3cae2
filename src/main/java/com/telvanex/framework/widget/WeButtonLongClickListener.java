/*
 * Sends a button long press to the component's long-click action and returns true, which marks the
 * press as consumed so no ordinary click follows.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeButtonLongClickListener implements View.OnLongClickListener {
    final WeButton button;

    WeButtonLongClickListener(WeButton wi) {
        button = wi;
    }

    @Override
    public final boolean onLongClick(View v) {
        button.component.getLongClick().fire(v, null);
        return true;
    }
}
