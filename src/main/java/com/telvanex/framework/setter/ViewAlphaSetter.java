package com.telvanex.framework.setter;

import android.view.View;

import com.telvanex.core.common.Utils;

public class ViewAlphaSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// From 0 (transparent) to 1 (opaque); an unparseable value keeps the view opaque.
		float alpha = Utils.tryParse(attrValue, 1.0F);
		view.setAlpha(alpha);
	}
}
