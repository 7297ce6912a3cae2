package com.telvanex.framework.setter;

import android.view.View;
import android.widget.TextView;

public class TextSkewSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// "italic" slants the text; any other value sets it upright again.
		if ("italic".equals(attrValue)) {
			((TextView) view).getPaint().setTextSkewX(-0.25F);
		} else {
			((TextView) view).getPaint().setTextSkewX(0F);
		}
	}
}
