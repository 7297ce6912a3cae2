/*
 * Handles long presses on list rows by firing the long-click action of the component behind the
 * pressed row, with that position's item data from the adapter.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.widget.AdapterView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeListItem;

import org.json.JSONObject;

final class ListItemLongClickListener implements
        AdapterView.OnItemLongClickListener {
	final WeList list;

    ListItemLongClickListener(WeList list) {
		this.list = list;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
	        int position, long id) {
		boolean ret = false;
		if (view instanceof WeListItem) {
			JSONObject data = (JSONObject) parent.getAdapter().getItem(
					position);
			Component component = ((Mapp.IDefine) view).getComponent();
			// The event is consumed only when a long-click action ran. Non-WeListItem views and
			// components without a long-click return false.
			if (component.getLongClick() != null) { // 走组件的longClick
				component.getLongClick().fire(view, data);
				ret = true;
			}
		}
		return ret;
	}
}
