package com.telvanex.framework.setter;

import android.view.View;

import com.telvanex.core.common.Utils;

public class ViewPaddingRightSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// "px" is optional, the value is density-scaled, and the other paddings are kept.
		int right = Utils.tryParse( attrValue.replace("px", ""), 0);
		right = Utils.scaleByDensity(view.getContext(), right);
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), right, view.getPaddingBottom());
	}
}
