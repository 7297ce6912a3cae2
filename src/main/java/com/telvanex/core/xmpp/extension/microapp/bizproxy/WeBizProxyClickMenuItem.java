/*
 * Element that carries a single menuitemid attribute, read and written as a plain string with no
 * check on its value.
 */
package com.telvanex.core.xmpp.extension.microapp.bizproxy;

import com.telvanex.core.xml.dom.Element;

public class WeBizProxyClickMenuItem extends Element {
	public static final String ELEMENT = "webizproxyclickmenuitem";

	public WeBizProxyClickMenuItem() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/webizproxy");
	}
	public String getMenuItemId() {
		return getAttribute("menuitemid");
	}
	
	public void setMenuItemId(String itemId) {
		setAttribute("menuitemid",itemId);
	}
}
