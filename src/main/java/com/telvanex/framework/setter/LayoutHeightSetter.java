/*
 * Sets a child's height from a px or percent value. A percentage works only as 100%, except in a
 * vertical `LinearLayout`, where it becomes a weight with zero height; other percentages leave the
 * height unchanged. Plain numbers have any "px" removed and are scaled by screen density.
 */
package com.telvanex.framework.setter;

import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;

public class LayoutHeightSetter extends AttributeSetter {

	@Override
	public void setLayoutParam(ViewGroup.LayoutParams lp, ViewGroup parent,
			String attrValue) {
		int height;
		if (attrValue.endsWith("%")) {
			// In a horizontal `LinearLayout` only 100% matches the parent. In a vertical one,
			// "50%" for example gives height 0 and weight 0.5, and an unparsable number falls back
			// to 100, so weight 1.
			if (parent instanceof LinearLayout) {
				if (((LinearLayout) parent).getOrientation() == LinearLayout.HORIZONTAL) {
					if ("100%".equals(attrValue)) {
						height = ViewGroup.LayoutParams.MATCH_PARENT;
					} else {
						return;
					}
				} else {
					// a percentage in a vertical LinearLayout becomes a weight
					float weight = Utils.tryParse( attrValue.replace("%", ""), 100.0F)/100.0F;
					
					((LinearLayout.LayoutParams) lp).height = 0;
					((LinearLayout.LayoutParams) lp).weight = weight;
					
					return;
				}
			} else {
				// In a `GridLayout`, 100% fills vertically through gravity and leaves `lp.height`
				// as it was.
				if ("100%".equals(attrValue)) {
					if (parent instanceof GridLayout) {
						((GridLayout.LayoutParams) lp).setGravity(Gravity.FILL_VERTICAL);
						
						return;
					}
					height = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					return;
				}
			}
		} else {
			// A fractional value such as "12.5px" is cut to 12 before scaling.
			height = (int)Utils.tryParse( attrValue.replace("px", ""), 0.0F);
			height = Utils.scaleByDensity(parent.getContext(), height);
			// A scaled value equal to `WRAP_CONTENT` (-2) becomes 1, so a number is never read as
			// that constant.
			if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				height = 1;
			}
		}
		
		lp.height = height;
	}
	
	
}
