/*
 * Sends a click on a group item to the click action of its component, passing the clicked view and
 * null.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeGroupItemClickListener implements View.OnClickListener {
    final WeGroupItem groupItem;

    WeGroupItemClickListener(WeGroupItem wgi) {
        groupItem = wgi;
    }

    @Override
    public final void onClick(View v) {
        groupItem.component.getClick().fire(v, null);
    }
}
