package com.telvanex.framework.setter;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

public class TextSizeSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// "px" is optional and the value is density-scaled. Zero, negative or unparseable values
		// leave the size unchanged.
		int size = Utils.tryParse(attrValue.replace("px", ""), 0);
		if (size > 0) {
			((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.scaleByDensity(view.getContext(), size));
		}
	}
}
