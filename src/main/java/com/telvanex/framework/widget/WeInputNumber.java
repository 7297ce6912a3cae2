/*
 * A WeInputText that accepts only numeric input, or no input when read-only, and reports its
 * current text through getValue.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.text.InputType;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;

public class WeInputNumber extends WeInputText implements IValueGetter {
	public WeInputNumber(Context context) {
		super(context);
	}

	public WeInputNumber(Context context, Component component) {
		super(context, component);
		if (mReadOnly) {
			setInputType(InputType.TYPE_NULL);
		} else {
			setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	@Override
	public Object getValue() {
		// Returns the text as a CharSequence, not a parsed number, so an empty field yields empty
		// text.
		return getText();
	}
}
