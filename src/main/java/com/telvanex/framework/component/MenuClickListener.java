/*
 * Opens the menu's popup whenever the view carrying this listener is tapped.
 */
package com.telvanex.framework.component;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    final WeMenu menu;

    MenuClickListener(WeMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        WeMenu.showMenuPopup(menu);
    }
}
