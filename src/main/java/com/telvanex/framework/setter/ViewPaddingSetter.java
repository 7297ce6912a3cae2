package com.telvanex.framework.setter;

import android.view.View;

import com.telvanex.core.common.Utils;

public class ViewPaddingSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// One density-scaled value, with "px" optional, goes to all four sides.
		int padding = Utils.tryParse( attrValue.replace("px", ""), 0);
		padding = Utils.scaleByDensity(view.getContext(), padding);
		view.setPadding(padding, padding, padding, padding);
	}
}
