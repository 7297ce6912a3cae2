/*
 * Fires the list item component's click with the data captured at construction, cast to a JSON
 * object. Nothing happens when no click is defined.
 */
package com.telvanex.framework.component;

import android.view.View;

import org.json.JSONObject;

final class ListItemDataClickListener implements
        View.OnClickListener {
	final Object data;
	final WeWide wide;

	ListItemDataClickListener(WeWide wide, Object data) {
		this.wide = wide;
		this.data = data;
	}

	@Override
	public final void onClick(View v) {
		if (wide.cmpListItem.getClick() != null) {
			wide.cmpListItem.getClick().fire(v, (JSONObject) data);
		}
	}
}
