/*
 * Wraps the picturemsg element, which holds one head item. setHeadItem removes an existing
 * headitem tag before appending the new one. TextPictureMsg reuses this class under another tag
 * name.
 */
package com.telvanex.core.xmpp.extension.microapp;

import com.telvanex.core.xml.dom.Element;

public class PictureMsg extends Element {
	public static final String ELEMENT = "picturemsg";

	public PictureMsg() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/message");
	}
	public HeadItem getHeadItem() {
		return (HeadItem)selectSingleElement(HeadItem.class);
	}
	
	public void setHeadItem(HeadItem headItem) {
		if (hasTag(HeadItem.ELEMENT)) {
			this.removeTag(HeadItem.ELEMENT);
		}
		addChild(headItem);
	}
}
