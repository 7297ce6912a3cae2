/*
 * Fires the list item click with the JSON object stored as the tapped view's tag, so the tag must
 * hold the row's data.
 */
package com.telvanex.framework.component;

import android.view.View;

import org.json.JSONObject;

final class ListItemTagClickListener implements
        View.OnClickListener {
	final WeWide wide;

	ListItemTagClickListener(WeWide wide) {
		this.wide = wide;
	}

	@Override
	public final void onClick(View v) {
		if (wide.cmpListItem.getClick() != null) {
			wide.cmpListItem.getClick().fire(v, (JSONObject) v.getTag());
		}
	}
}
