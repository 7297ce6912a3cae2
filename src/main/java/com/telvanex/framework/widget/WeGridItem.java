/*
 * A vertical LinearLayout for one grid cell that keeps its component and centers each child added
 * to it both ways.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeGridItem extends LinearLayout implements Mapp.IDefine {
	private Component component;

	public WeGridItem(Context context) {
		super(context);
	}

	public WeGridItem(Context context, Component component) {
		super(context);
		this.component = component;
		setOrientation(VERTICAL);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		((LayoutParams) params).gravity = Gravity.CENTER;
		super.addView(child, params);
	}

	@Override
	public Component getComponent() {
		return component;
	}
}
