/*
 * Sets a minimum height from a density-scaled px value on an `ImageView` or `TextView`; other
 * views are ignored.
 */
package com.telvanex.framework.setter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

public class MinHeightSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		int minHeight = (int)Utils.tryParse(attrValue.replace("px", ""), 0);
		minHeight = Utils.scaleByDensity(view.getContext(), minHeight);
        // `ImageView` uses `View`'s `setMinimumHeight`, while `TextView` uses its own
        // `setMinHeight`.
        if(view instanceof ImageView){
        	((ImageView)view).setMinimumHeight(minHeight);
        }
        else if(view instanceof TextView){
        	((TextView)view).setMinHeight(minHeight);
        }
	}
}
