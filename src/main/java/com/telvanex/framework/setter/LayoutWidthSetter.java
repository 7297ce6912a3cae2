/*
 * Sets a child's width from a px or percent value. A percentage works only as 100%, except in a
 * horizontal `LinearLayout`, where it becomes a weight with zero width; other percentages leave
 * the width unchanged. Plain numbers have any "px" removed and are scaled by screen density.
 */
package com.telvanex.framework.setter;

import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;

public class LayoutWidthSetter extends AttributeSetter {

	@Override
	public void setLayoutParam(ViewGroup.LayoutParams lp, ViewGroup parent,
			String attrValue) {
		
		int width;
		if (attrValue.endsWith("%")) {
			// In a vertical `LinearLayout` only 100% matches the parent. In a horizontal one,
			// "25%" for example gives width 0 and weight 0.25, and an unparsable number falls back
			// to weight 1.
			if (parent instanceof LinearLayout) {
				if (((LinearLayout) parent).getOrientation() == LinearLayout.VERTICAL) {
					if ("100%".equals(attrValue)) {
						width = ViewGroup.LayoutParams.MATCH_PARENT;
					} else {
						return;
					}
				} else {
					// a percentage in a horizontal LinearLayout becomes a weight
					float weight = Utils.tryParse( attrValue.replace("%", ""), 100.0F)/100.0F;
					
					((LinearLayout.LayoutParams) lp).width = 0;
					((LinearLayout.LayoutParams) lp).weight = weight;
					
					return;
				}
			} else {
				if ("100%".equals(attrValue)) {
					if (parent instanceof GridLayout) {
						// A `GridLayout` child gets width 1 and horizontal fill gravity, so the
						// cell stretches it rather than `MATCH_PARENT` doing so.
						lp.width = 1;
						((GridLayout.LayoutParams) lp).setGravity(Gravity.FILL_HORIZONTAL);
						
						return;
					}
					width = ViewGroup.LayoutParams.MATCH_PARENT;
				} else {
					return;
				}
			}
		} else {
			width = (int)Utils.tryParse( attrValue.replace("px", ""), 0.0F);
			width = Utils.scaleByDensity(parent.getContext(), width);
			// A value that parses or scales to 0 is treated as wrap-content rather than zero
			// width.
			if (width == 0) {
				width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
		}
		
		lp.width = width;
	}
	
	
}
