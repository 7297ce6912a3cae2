/*
 * Sends a button click to the click action of the button's component, passing the clicked view and
 * null.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeButtonClickListener implements View.OnClickListener {
    final WeButton button;

    WeButtonClickListener(WeButton wi) {
        button = wi;
    }

    @Override
    public final void onClick(View v) {
        button.component.getClick().fire(v, null);
    }
}
