/*
 * Disables the view only when the value is exactly "true"; any other value, null included, enables
 * it.
 */
package com.telvanex.framework.setter;

import android.view.View;

public class InputDisabledSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {
		view.setEnabled(!"true".equals(attrValue));
	}
}
