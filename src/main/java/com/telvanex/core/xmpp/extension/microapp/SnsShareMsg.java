/*
 * Read-only view of a snssharemsg element. The group comes from the groupid attribute and the
 * shared content from its ShareItem child; only getters exist.
 */
package com.telvanex.core.xmpp.extension.microapp;

import com.telvanex.core.xml.dom.Element;

public class SnsShareMsg extends Element {
	public static final String ELEMENT = "snssharemsg";

	public SnsShareMsg() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/message");
	}

	public String getGroupId() {
		return getAttribute("groupid");
	}

	public ShareItem getShareItem() {
		return (ShareItem)selectSingleElement(ShareItem.class);
	}
}
