/*
 * Click listener that fires the table component's click action with the clicked view and null. It
 * reads getClick() at click time.
 */
package com.telvanex.framework.layout;

import android.view.View;

final class WeTableClickListener implements View.OnClickListener {
    final WeTable table;

    WeTableClickListener(WeTable table) {
        this.table = table;
    }

    @Override
    public final void onClick(View v) {
        table.component.getClick().fire(v, null);
    }
}
