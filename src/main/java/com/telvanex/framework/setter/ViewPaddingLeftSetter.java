package com.telvanex.framework.setter;

import android.view.View;

import com.telvanex.core.common.Utils;

public class ViewPaddingLeftSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// "px" is optional, the value is density-scaled, and the other paddings are kept.
		int left = Utils.tryParse( attrValue.replace("px", ""), 0);
		left = Utils.scaleByDensity(view.getContext(), left);
		view.setPadding(left, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
	}
}
