/*
 * A FrameLayout that holds a single WeInputText built from the same component, sized to wrap its
 * content, with black text and a fixed starting string.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.widget.FrameLayout;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

public class WeInputBarcode extends FrameLayout implements Mapp.IDefine {
	private Component component;

	public WeInputBarcode(Context context) {
		super(context);
	}

	public WeInputBarcode(Context context, Component component) {
		super(context);
		this.component = component;
		// The inner field gets the same component, so it reads the same attributes as this
		// wrapper.
		WeInputText inputText = new WeInputText(context, component);
		inputText.setText("aaaaaaa");

		inputText.setTextColor(getResources().getColor(android.R.color.black));
		addView(inputText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public Component getComponent() {
		return component;
	}
}
