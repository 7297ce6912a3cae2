/*
 * Sets only the left margin from a px value: "8px" becomes 8 scaled by density, and the other
 * three margins are kept.
 */
package com.telvanex.framework.setter;

import android.view.ViewGroup;

import com.telvanex.core.common.Utils;

public class LayoutMarginLeftSetter extends AttributeSetter {

	@Override
	public void setLayoutParam(ViewGroup.LayoutParams lp, ViewGroup parent,
			String attrValue) {
		// The params must be `MarginLayoutParams`, or the cast throws.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;
		int width = Utils.tryParse( attrValue.replace("px", ""), 0);
		width = Utils.scaleByDensity(parent.getContext(), width);
		mlp.setMargins(width, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
	
	
}
