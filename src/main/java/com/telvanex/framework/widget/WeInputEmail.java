/*
 * A WeInputText that switches entry to email-address text, or turns keyboard input off entirely
 * when the inherited read-only flag is set.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.text.InputType;

import com.telvanex.framework.mapp.Component;

public class WeInputEmail extends WeInputText {
	public WeInputEmail(Context context) {
		super(context);
	}

	public WeInputEmail(Context context, Component component) {
		super(context, component);
		if (mReadOnly) {
			// TYPE_NULL gives the field no keyboard input.
			setInputType(InputType.TYPE_NULL);
		} else {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}
	}
}
