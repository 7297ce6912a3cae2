/*
 * A horizontal row for a group item that centers its children vertically. It attaches click and
 * long-click listeners only when its component declares those actions.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeGroupItem extends LinearLayout implements Mapp.IDefine {
	Component component;

	public WeGroupItem(Context context) {
		super(context);
	}

	public WeGroupItem(Context context, Component component) {
		super(context);
		this.component = component;
		setOrientation(HORIZONTAL);

		// Listeners are attached only when the component defines a click or long click, and they
		// get this view so they can reach its component.
		if (this.component.getClick() != null)
			setOnClickListener(new WeGroupItemClickListener(this));
		if (this.component.getLongClick() != null)
			setOnLongClickListener(new WeGroupItemLongClickListener(this));
	}

	@Override
	public void addView(@NonNull View child, ViewGroup.LayoutParams params) {
		((LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
		super.addView(child, params);
	}

	@Override
	public Component getComponent() {
		return component;
	}
}
