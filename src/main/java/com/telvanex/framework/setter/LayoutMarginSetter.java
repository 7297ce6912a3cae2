/*
 * Sets all four margins to one density-scaled px value, overwriting any side margin set before it.
 */
package com.telvanex.framework.setter;

import android.view.ViewGroup;

import com.telvanex.core.common.Utils;

public class LayoutMarginSetter extends AttributeSetter {

	@Override
	public void setLayoutParam(ViewGroup.LayoutParams lp, ViewGroup parent,
			String attrValue) {
		// The params must be `MarginLayoutParams`, or the cast throws.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
		int margins = Utils.tryParse( attrValue.replace("px", ""), 0);
		margins = Utils.scaleByDensity(parent.getContext(), margins);
		mlp.setMargins(margins, margins, margins, margins);
	}
	
	
}
