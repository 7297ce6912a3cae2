/*
 * Fires the tapped menu item's click without data, if it has one, and then always closes the menu
 * popup.
 */
package com.telvanex.framework.component;

import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

final class MenuItemClickListener implements View.OnClickListener {
    final WeMenu menu;

    MenuItemClickListener(WeMenu menu) {
        this.menu = menu;
    }


    @Override
    public final void onClick(View v) {
        Component component = ((Mapp.IDefine) v).getComponent();
        if (component.getClick() != null) {
            component.getClick().fire(v, null);
        }
        WeMenu.dismissMenuPopup(menu);
    }
}
