package com.telvanex.framework.setter;

import android.view.View;

import com.telvanex.core.common.Utils;

public class ViewBgColorSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// Only "#" colors apply. Views that draw their own rounded background take the color there.
		if (attrValue.startsWith("#")) {
			view.setBackgroundColor(Utils.parseColor(attrValue));
		}
	}
}
