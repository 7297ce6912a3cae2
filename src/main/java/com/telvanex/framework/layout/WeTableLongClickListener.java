/*
 * Long-click listener that fires the table component's long-click action. It returns true to mark
 * the event consumed, so no ordinary click follows.
 */
package com.telvanex.framework.layout;

import android.view.View;

final class WeTableLongClickListener implements View.OnLongClickListener {
    final WeTable table;

    WeTableLongClickListener(WeTable table) {
        this.table = table;
    }

    @Override
    public final boolean onLongClick(View v) {
        table.component.getLongClick().fire(v, null);
        return true;
    }
}
