/*
 * Limits a `TextView`'s input length with a single `LengthFilter`, which replaces any filters
 * already set.
 */
package com.telvanex.framework.setter;

import android.text.InputFilter;
import android.view.View;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

public class MaxLengthSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// The fallback -1 leaves the filters alone, while an explicit 0 is accepted and blocks all
		// input.
		int maxLength = Utils.tryParse(attrValue, -1);
		if(maxLength >= 0){
			((TextView) view).setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});	
		}
	}
}
