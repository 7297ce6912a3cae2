/*
 * Maps text-decoration keywords to Paint flags and applies them to a TextView's paint.
 */
package com.telvanex.framework.setter;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

public class TextDecorationSetter extends AttributeSetter {

	public TextDecorationSetter() {
		attrValueMap.put("underline", Paint.UNDERLINE_TEXT_FLAG);
		attrValueMap.put("line-through", Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Override
	public void setViewAttr(View view, String attrValue) {
		// Each value replaces the earlier decoration; "none" or an unknown keyword clears it.
		TextView textView = (TextView) view;
		// Only the two decoration bits are cleared, so other paint flags survive. After
		// "line-through", the strike flag is the only one of the two left set.
		int flags = textView.getPaintFlags() & ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		String flag = getAttrValue(attrValue);
		if (flag != null) {
			flags |= Integer.parseInt(flag);
		}
		textView.setPaintFlags(flags);
	}
}
