package com.telvanex.framework.setter;

import android.view.View;

import com.telvanex.core.common.Utils;

public class ViewPaddingBottomSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// "px" is optional, the value is density-scaled, and the other paddings are kept.
		int bottom = Utils.tryParse( attrValue.replace("px", ""), 0);
		bottom = Utils.scaleByDensity(view.getContext(), bottom);
		view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), bottom);
	}
}
