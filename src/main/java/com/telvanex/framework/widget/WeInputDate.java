/*
 * A text widget for dates. Date values are formatted with the component's "format" attribute, or
 * "yyyy-MM-dd" when that is empty, and other values are shown only when their text contains a
 * hyphen.
 */
package com.telvanex.framework.widget;

import android.content.Context;
import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;

import java.util.Date;

public class WeInputDate extends WeText {
	private String format;

	public WeInputDate(Context context) {
		super(context);
	}

	public WeInputDate(Context context, Component component) {
		super(context, component);
		format = mComponent.getAttribute("format");
	}

	@Override
	public void setValue(Object value) {
		if (value != null) {
			if (value instanceof Date) {
				if(!TextUtils.isEmpty(format))setText(Utils.tryParse((Date) value, format));
				else setText(Utils.tryParse((Date) value, "yyyy-MM-dd"));
			} else if (value.toString().contains("-")) {
				setText(value.toString().trim());
			}
		}
	}
}
