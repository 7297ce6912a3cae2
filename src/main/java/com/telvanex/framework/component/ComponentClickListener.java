/*
 * Click handler that forwards a tap to the given component's click action, passing the tapped view
 * and the JSON data captured when the listener was built.
 */
package com.telvanex.framework.component;

import android.view.View;

import com.telvanex.framework.mapp.Component;

import org.json.JSONObject;

final class ComponentClickListener implements
        View.OnClickListener {
	final JSONObject data;
	final Component component;
	final WeWide wide;

	ComponentClickListener(WeWide wide, Component component, JSONObject data) {
		this.wide = wide;
		this.component = component;
		this.data = data;
	}

	@Override
	public final void onClick(View v) {
		component.getClick().fire(v, data);
	}
}
