/*
 * Sets a maximum width from a density-scaled px value on an `ImageView` or `TextView`; other views
 * are ignored.
 */
package com.telvanex.framework.setter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

public class MaxWidthSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// "100px" becomes 100 before scaling, and an unparsable value gives the fallback 0.
		int maxWidth = (int)Utils.tryParse(attrValue.replace("px", ""), 0);
		maxWidth = Utils.scaleByDensity(view.getContext(), maxWidth);
        if(view instanceof ImageView){
        	((ImageView)view).setMaxWidth(maxWidth);
        }
        else if(view instanceof TextView){
        	((TextView)view).setMaxWidth(maxWidth);
        }
	}
}
