/*
 * Handles long presses on grid cells by firing the long-click action of the component behind the
 * pressed cell, using that position's item data from the adapter.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.widget.AdapterView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeGridItem;

import org.json.JSONObject;

final class GridItemLongClickListener implements
        AdapterView.OnItemLongClickListener {
	final WeGrid grid;

	GridItemLongClickListener(WeGrid grid) {
		this.grid = grid;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view,
	        int position, long id) {
		boolean ret = false;
		if (view instanceof WeGridItem) {
			JSONObject data = (JSONObject) parent.getAdapter().getItem(
			        position);
			Component component = ((Mapp.IDefine) view).getComponent();
			// The event is consumed only when a long-click action ran. Non-WeGridItem views and
			// components without a long-click return false.
			if (component.getLongClick() != null) { // 走组件的longClick
				component.getLongClick().fire(view, data);
				ret = true;
			}
		}
		return ret;
	}
}
