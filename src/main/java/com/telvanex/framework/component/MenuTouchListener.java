/*
 * Any touch makes the popup non-focusable, closes the menu, and returns true, so the touch is
 * consumed.
 */
package com.telvanex.framework.component;

import android.view.MotionEvent;
import android.view.View;

final class MenuTouchListener implements View.OnTouchListener {
    final WeMenu menu;

    MenuTouchListener(WeMenu menu) {
        this.menu = menu;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        menu.popupWindow.setFocusable(false);
        WeMenu.dismissMenuPopup(menu);
        return true;
    }
}
