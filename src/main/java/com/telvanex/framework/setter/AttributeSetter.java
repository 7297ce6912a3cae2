/*
 * Base for setters that each apply one string attribute, either to a view or to a child's layout
 * params. Both hooks do nothing unless a subclass overrides them.
 */
package com.telvanex.framework.setter;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class AttributeSetter {

	/**
	 * Subclasses fill this with keyword-to-value entries, read back as strings through
	 * `getAttrValue`.
	 */
	protected final Map<String, Object> attrValueMap = new HashMap<String, Object>();
	
	public void setViewAttr(View view, String attrValue){
		
	}

	public void setLayoutParam(ViewGroup.LayoutParams lp, ViewGroup parent, String attrValue) {
		
	}
	
	protected final String getAttrValue(String attrValue){
		Object obj =  attrValueMap.get(attrValue);
		// An unmapped keyword yields null, not the keyword itself.
		return obj == null ? null : obj.toString();
	}
}
