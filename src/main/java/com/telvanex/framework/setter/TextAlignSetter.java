/*
 * Maps left, center and right to the `START`, `CENTER` and `END` gravity constants and applies the
 * result to the content of a `TextView`, `LinearLayout` or `RelativeLayout`; other views are
 * ignored.
 */
package com.telvanex.framework.setter;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

public class TextAlignSetter extends AttributeSetter {

	public TextAlignSetter () {
		attrValueMap.put("left", Gravity.START);
		attrValueMap.put("center", Gravity.CENTER);
		attrValueMap.put("right", Gravity.END);
	}
	
	@Override
	public void setViewAttr(View view, String attrValue) {
		// An unknown keyword gives null here, and `START` is passed as `tryParse`'s fallback in
		// each branch.
		String gravity = getAttrValue(attrValue);
        if(view instanceof TextView){
        	((TextView)view).setGravity(Utils.tryParse(gravity,Gravity.START));	
        }
        else if(view instanceof LinearLayout){
        	((LinearLayout)view).setGravity(Utils.tryParse(gravity,Gravity.START));	
        }
        else if(view instanceof RelativeLayout){
        	((RelativeLayout)view).setGravity(Utils.tryParse(gravity,Gravity.START));	
        }
	}
}
