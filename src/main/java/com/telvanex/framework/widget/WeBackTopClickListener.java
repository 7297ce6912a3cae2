/*
 * Passes a click on a back-to-top widget to its clickHandler, and ignores the click while no
 * handler is set.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeBackTopClickListener implements View.OnClickListener {
    final WeBackTop backTop;

    WeBackTopClickListener(WeBackTop wbt) {
        backTop = wbt;
    }

    @Override
    public final void onClick(View v) {
        if (backTop.clickHandler != null)
            backTop.clickHandler.click();
    }
}
