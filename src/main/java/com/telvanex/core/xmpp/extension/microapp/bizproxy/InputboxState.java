/*
 * Exposes the state attribute of an inputboxstate element, whose named values are STATE_INPUT and
 * STATE_EXTERNAL; there is no setter here.
 */
package com.telvanex.core.xmpp.extension.microapp.bizproxy;

import com.telvanex.core.xml.dom.Element;

public class InputboxState extends Element {
	public static final String ELEMENT = "inputboxstate";
	public static final String STATE_INPUT = "INPUT";
	public static final String STATE_EXTERNAL = "INPUT_EXTERNAL";


	public InputboxState() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/webizproxy");
	}

	public String getState() {
		return getAttribute("state");
	}
}
