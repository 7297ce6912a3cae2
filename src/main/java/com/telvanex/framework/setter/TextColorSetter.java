/*
 * Sets a `TextView`'s text color from either a `#`-prefixed color string or an `@color/name`
 * resource reference; any other value changes nothing.
 */
package com.telvanex.framework.setter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

public class TextColorSetter extends AttributeSetter {

	@Override
	public void setViewAttr(View view, String attrValue) {

		if (attrValue.startsWith("#")) {
			((TextView) view).setTextColor(Utils.parseColor(attrValue));
		}
		else{
			
			String value = null, type = null;
			
			// For any other prefix, `value` and `type` stay null, so the check below skips the
			// lookup.
			if(attrValue.startsWith("@color/")){
				value = attrValue.substring("@color/".length());
				type = "color";
			}
			if(!TextUtils.isEmpty(value) && !TextUtils.isEmpty(type)){
				try{
					// The name is looked up at run time in the app's own package. An unknown name
					// gives id 0, and the failed `getColor` is caught and printed.
					int id = view.getResources().getIdentifier(value, type, view.getContext().getPackageName());
					((TextView) view).setTextColor(view.getResources().getColor(id));
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
