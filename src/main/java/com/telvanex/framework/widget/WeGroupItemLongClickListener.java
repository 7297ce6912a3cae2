/*
 * Sends a long press on a group item to the component's long-click action and returns true, so the
 * press counts as consumed and no click follows.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeGroupItemLongClickListener implements View.OnLongClickListener {
    final WeGroupItem groupItem;

    WeGroupItemLongClickListener(WeGroupItem wgi) {
        groupItem = wgi;
    }

    @Override
    public final boolean onLongClick(View v) {
        groupItem.component.getLongClick().fire(v, null);
        return true;
    }
}
