/*
 * Turns the keywords left, center and right into positioning for a child's layout params. The
 * approach depends on the params type: gravity constants for `LinearLayout` and `FrameLayout`,
 * parent-alignment rules for `RelativeLayout`, and horizontal centering only for `GridLayout`.
 * Params of any other type are left unchanged.
 */
package com.telvanex.framework.setter;

import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvanex.core.common.Utils;

import java.util.HashMap;
import java.util.Map;

public class LayoutGravitySetter extends AttributeSetter {

	/**
	 * Holds the `RelativeLayout` rule for each keyword, kept apart from `attrValueMap` because
	 * those params take rules rather than gravity.
	 */
	private Map<String, Integer> gravityRuleMap = new HashMap<String, Integer>();
	
	public LayoutGravitySetter() {
		
		attrValueMap.put("left", Gravity.START);
		attrValueMap.put("center", Gravity.CENTER);
		attrValueMap.put("right", Gravity.END);
		
		gravityRuleMap.put("left", RelativeLayout.ALIGN_PARENT_LEFT);
		gravityRuleMap.put("center", RelativeLayout.CENTER_IN_PARENT);
		gravityRuleMap.put("right", RelativeLayout.ALIGN_PARENT_RIGHT);
	}
	@Override
	public void setLayoutParam(ViewGroup.LayoutParams lp, ViewGroup parent,
			String attrValue) {
		// `getAttrValue` turns the keyword into its `Gravity` constant as a string, which
		// `tryParse` reads back as an int; for example "right" gives `Gravity.END`. An unknown
		// keyword gives null, with 0 as `tryParse`'s fallback.
		if (lp instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) lp).gravity = Utils.tryParse(getAttrValue(attrValue),0);
		} 
		else if (lp instanceof RelativeLayout.LayoutParams) {
			// Keywords other than left, center or right add no rule.
			Integer rule = gravityRuleMap.get(attrValue);
			
			// `addRule` with `TRUE` adds the alignment on top of any rules the params already
			// hold, so an earlier left rule is not removed by a later right.
			if (rule != null) {
				((RelativeLayout.LayoutParams) lp).addRule(rule, RelativeLayout.TRUE);
			}
		} 
		else if (lp instanceof GridLayout.LayoutParams) {
			int gravity = Utils.tryParse(getAttrValue(attrValue),0);
			
			// In a `GridLayout` only center has an effect, and it centers horizontally alone; left
			// and right change nothing.
			if (Gravity.CENTER == gravity) {
				((GridLayout.LayoutParams) lp).setGravity(Gravity.CENTER_HORIZONTAL);
			}
		} 
		else if (lp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) lp).gravity = Utils.tryParse(getAttrValue(attrValue),0);
		}
	}
}
