/*
 * Sets a minimum width from a density-scaled px value on an `ImageView` or `TextView`; other views
 * are ignored.
 */
package com.telvanex.framework.setter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

public class MinWidthSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		int minWidth = (int)Utils.tryParse(attrValue.replace("px", ""), 0);
		minWidth = Utils.scaleByDensity(view.getContext(), minWidth);
        // `ImageView` uses `View`'s `setMinimumWidth`, while `TextView` uses its own
        // `setMinWidth`.
        if(view instanceof ImageView){
        	((ImageView)view).setMinimumWidth(minWidth);
        }
        else if(view instanceof TextView){
        	((TextView)view).setMinWidth(minWidth);
        }
	}
}
