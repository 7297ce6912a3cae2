/*
 * Applies a `#`-prefixed color to every fill and outline state of a `WeRatingBar`; any other value
 * is ignored.
 */
package com.telvanex.framework.setter;

import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.widget.WeRatingBar;

public class CheckedColorSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		if (attrValue.startsWith("#")) {
			// The view must be a `WeRatingBar`, or the cast throws.
			WeRatingBar ratingBar = (WeRatingBar) view;
			int color = Utils.parseColor(attrValue);
			ratingBar.setColorFillOn(color);
			ratingBar.setColorFillPressedOn(color);
			ratingBar.setColorOutlineOff(color);
			ratingBar.setColorOutlineOn(color);
			ratingBar.setColorOutlinePressed(color);
		}
	}
}
