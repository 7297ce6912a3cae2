/*
 * On a long press, applies the same selection change as a tap: replace in single mode, toggle in
 * multi mode. It then refreshes the adapter and fires the component's long-click with the item's
 * data. No data-change listener is notified.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.widget.AdapterView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

final class SelectGroupItemLongClickListener implements
        AdapterView.OnItemLongClickListener {
    final WeSelectGroup group;

    SelectGroupItemLongClickListener(WeSelectGroup group) {
        this.group = group;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view,
                                         int position, long id) {
        boolean ret = false;
        // Adapter positions are treated as one ahead of data indexes, so a long press at position
        // 3 selects index 2.
        position = position - 1;
        if (group.singleMode) {
            group.selectedIndexes.clear();
            group.selectedIndexes.add(position);
        } else {
            int index = group.selectedIndexes.indexOf(position);
            if (index >= 0) {
                group.selectedIndexes.remove(index);
            } else {
                group.selectedIndexes.add(position);
            }
        }
        group.mAdapter.notifyDataSetChanged();
        Component component = ((Mapp.IDefine) view).getComponent();
        // Returns true only when a long-click action ran, though the selection has changed either
        // way.
        if (component.getLongClick() != null) {
            component.getLongClick().fire(view, group.mData.get(position));
            ret = true;
        }
        return ret;
    }
}
