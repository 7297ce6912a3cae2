/*
 * Sets a `TextView`'s maximum ems only when the value parses to a positive number; 0 or below
 * leaves it unchanged.
 */
package com.telvanex.framework.setter;

import android.view.View;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

public class MaxEmsSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		int ems = Utils.tryParse(attrValue, 0);
		if(ems > 0){
			((TextView) view).setMaxEms(ems);	
		}
	}
}
