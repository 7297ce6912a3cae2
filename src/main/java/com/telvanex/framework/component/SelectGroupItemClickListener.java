/*
 * Updates a select group's selection when an item is tapped. It then refreshes the adapter, fires
 * the tapped component's click with that item's data, and passes the group's new value to the
 * data-change listener if one is set.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.widget.AdapterView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

import java.util.List;

import org.json.JSONObject;

final class SelectGroupItemClickListener implements
        AdapterView.OnItemClickListener {
    final WeSelectGroup group;

    SelectGroupItemClickListener(WeSelectGroup group) {
        this.group = group;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position,
                                  long id) {
        // Adapter positions are treated as one ahead of data indexes, so a tapped position 3
        // selects index 2.
        position = position - 1;
        if (group.singleMode) {
            group.selectedIndexes.clear();
            group.selectedIndexes.add(position);
        } else {
            // In multi mode a tap toggles the item. An index that is already selected is removed
            // by its place in the list, not by value; otherwise it is appended.
            int index = group.selectedIndexes.indexOf(position);
            if (index >= 0) {
                group.selectedIndexes.remove(index);
            } else {
                group.selectedIndexes.add(position);
            }
        }
        group.mAdapter.notifyDataSetChanged();
        Component component = ((Mapp.IDefine) view).getComponent();
        if (component.getClick() != null) {
            component.getClick().fire(view, group.mData.get(position));
        }
        if (group.onDataChangedListener != null) {
            group.onDataChangedListener.getData((List<JSONObject>) group.getValue());
        }
    }
}
