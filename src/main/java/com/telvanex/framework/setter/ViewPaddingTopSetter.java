package com.telvanex.framework.setter;

import android.view.View;

import com.telvanex.core.common.Utils;

public class ViewPaddingTopSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// "px" is optional, the value is density-scaled, and the other paddings are kept.
		int top = Utils.tryParse( attrValue.replace("px", ""), 0);
		top = Utils.scaleByDensity(view.getContext(), top);
		view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
	}
}
