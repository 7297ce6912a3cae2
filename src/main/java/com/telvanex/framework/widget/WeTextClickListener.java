/*
 * Sends a text click to the component's click action; WeText wraps this listener in ClickWithLogin
 * and registers it only when that action is non-null.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeTextClickListener implements View.OnClickListener {
    final WeText text;

    WeTextClickListener(WeText wt) {
        text = wt;
    }

    @Override
    public final void onClick(View v) {
        text.mComponent.getClick().fire(v, null);
    }
}
