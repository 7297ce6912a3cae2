/*
 * Element in the webizproxy namespace that carries a url and a bizdata payload. Both are child
 * tags, written with setTag and read with getTag.
 */
package com.telvanex.core.xmpp.extension.microapp.bizproxy;

import com.telvanex.core.xml.dom.Element;

public class BizCall extends Element {
	public static final String ELEMENT = "bizcall";

	public BizCall() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/webizproxy");
	}

	public String getBizdata() {
		return getTag("bizdata");
	}
	
	public String getUrl() {
		return getTag("url");
	}
	
	public void setBizdata(String bizdata) {
		setTag("bizdata", bizdata);
	}

	public void setUrl(String url) {
		setTag("url", url);
	}

}
