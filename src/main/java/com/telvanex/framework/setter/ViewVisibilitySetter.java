package com.telvanex.framework.setter;

import android.view.View;

public class ViewVisibilitySetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		// "none" removes the view from the layout; any other value shows it.
		if ("none".equals(attrValue)) {
			view.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
		}
	}
}
