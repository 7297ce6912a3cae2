/*
 * Uses the value as the hint of a view that must be a `TextView`.
 */
package com.telvanex.framework.setter;

import android.view.View;
import android.widget.TextView;

public class InputPlaceholderSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		((TextView) view).setHint(attrValue);
	}
}
