/*
 * Describes an image through two attributes: a type, one of TYPE_URL or TYPE_CODE, and a value
 * whose meaning depends on that type. The two are set independently, so callers must keep them
 * consistent.
 */
package com.telvanex.core.xmpp.extension.microapp;

import com.telvanex.core.xml.dom.Element;

public class Image extends Element {
	public static final String ELEMENT = "image";
	
	public static final String TYPE_URL = "URL";
	public static final String TYPE_CODE = "CODE";
	
	public Image() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/message");
	}

	public String getImageValue() {
		return getAttribute("value");
	}

	public String getType() {
		return getAttribute("type");
	}
	
	public void setImageValue(String imageValue) {
		setAttribute("value", imageValue);
	}

	public void setType(String type) {
		setAttribute("type", type);
	}
}
