/*
 * A vertical LinearLayout that keeps the component it was built from so callers can read it back
 * through getComponent.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeGroup extends LinearLayout implements Mapp.IDefine {
	private Component component;

	/**
	 * Leaves component null and orientation at the LinearLayout default, horizontal.
	 */
	public WeGroup(Context context) {
		super(context);
	}

	public WeGroup(Context context, Component component) {
		super(context);
		this.component = component;
		setOrientation(VERTICAL);
	}

	@Override
	public Component getComponent() {
		return component;
	}

}
