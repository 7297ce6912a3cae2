/*
 * Sets vertical alignment on a child's layout params, in the form its parent's params accept:
 * gravity for linear, grid and frame layouts, and a rule for RelativeLayout. Params of any other
 * type are left as they are.
 */
package com.telvanex.framework.setter;

import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class ValignSetter extends AttributeSetter {

	/**
	 * RelativeLayout rules for the same keywords; other parents use the Gravity values in
	 * attrValueMap.
	 */
	private Map<String, Integer> valignRuleMap = new HashMap<String, Integer>();

	public ValignSetter() {
		attrValueMap.put("top", Gravity.TOP);
		attrValueMap.put("middle", Gravity.CENTER_VERTICAL);
		attrValueMap.put("bottom", Gravity.BOTTOM);

		valignRuleMap.put("top", RelativeLayout.ALIGN_PARENT_TOP);
		valignRuleMap.put("middle", RelativeLayout.CENTER_VERTICAL);
		valignRuleMap.put("bottom", RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	@Override
	public void setLayoutParam(ViewGroup.LayoutParams lp, ViewGroup parent,
			String attrValue) {
		String value = getAttrValue(attrValue);
		// Unknown keywords change nothing. The vertical gravity replaces only the vertical part,
		// so an earlier horizontal "align" is kept.
		if (value == null) {
			return;
		}
		int gravity = Integer.parseInt(value);
		// Only the first matching params type is handled, so one call sets one form of alignment.
		if (lp instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) lp;
			// Example: RIGHT|TOP with "bottom" is masked to RIGHT, then BOTTOM is added, giving
			// RIGHT|BOTTOM.
			llp.gravity = (llp.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | gravity;
		}
		else if (lp instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) lp).addRule(valignRuleMap.get(attrValue), RelativeLayout.TRUE);
		}
		else if (lp instanceof GridLayout.LayoutParams) {
			GridLayout.LayoutParams glp = (GridLayout.LayoutParams) lp;
			// setGravity also rewrites the column spec's alignment. Restoring the saved spec keeps
			// the horizontal alignment as it was, so only the row alignment changes.
			GridLayout.Spec columnSpec = glp.columnSpec;
			glp.setGravity(gravity);
			glp.columnSpec = columnSpec;
		}
		else if (lp instanceof FrameLayout.LayoutParams) {
			FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
			flp.gravity = (flp.gravity & ~Gravity.VERTICAL_GRAVITY_MASK) | gravity;
		}
	}
}
