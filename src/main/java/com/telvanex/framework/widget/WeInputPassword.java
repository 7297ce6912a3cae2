/*
 * A WeInputText that masks entry as a password, or turns keyboard input off when the inherited
 * read-only flag is set.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.text.InputType;

import com.telvanex.framework.mapp.Component;

public class WeInputPassword extends WeInputText {
	public WeInputPassword(Context context) {
		super(context);
	}

	public WeInputPassword(Context context, Component component) {
		super(context, component);
		if (mReadOnly) {
			setInputType(InputType.TYPE_NULL);
		} else {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Long-click is turned off for this field whether or not it is read-only.
		setLongClickable(false);
	}
}
