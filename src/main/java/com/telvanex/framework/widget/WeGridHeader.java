/*
 * A horizontal LinearLayout for a grid header row that keeps its component and centers each child
 * added to it vertically.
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

public class WeGridHeader extends LinearLayout implements Mapp.IDefine {
	private Component component;

	public WeGridHeader(Context context) {
		super(context);
	}

	public WeGridHeader(Context context, Component component) {
		super(context);
		this.component = component;
		setOrientation(HORIZONTAL);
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
