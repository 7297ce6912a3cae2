/*
 * Turns fake bold on for the `TextView`'s paint when the value is exactly "bold", and off for any
 * other value.
 */
package com.telvanex.framework.setter;

import android.view.View;
import android.widget.TextView;

public class TextBoldSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		if ("bold".equals(attrValue)) {
			((TextView) view).getPaint().setFakeBoldText(true);
		} else {
			((TextView)view).getPaint().setFakeBoldText(false);
		}
		
	}
}
