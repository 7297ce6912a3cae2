/*
 * Fires the click action of the component behind a tapped list row, passing that row's item data
 * from the adapter.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.widget.AdapterView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeListItem;

import org.json.JSONObject;

final class ListItemClickListener implements
        AdapterView.OnItemClickListener {
	final WeList list;

    ListItemClickListener(WeList list) {
		this.list = list;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
	        long id) {
		// Views that are not WeListItem, and components without a click, are ignored.
		if (view instanceof WeListItem) {
			JSONObject data = (JSONObject) parent.getAdapter().getItem(
					position);
			Component component = ((Mapp.IDefine) view).getComponent();
			if (component.getClick() != null) { // 走组件的click
				component.getClick().fire(view, data);
			}
		}
	}
}
