/*
 * Carries a single url child tag in the webizproxy namespace, read with getTag and written with
 * setTag.
 */
package com.telvanex.core.xmpp.extension.microapp.bizproxy;

import com.telvanex.core.xml.dom.Element;

public class ButtonAtion extends Element {

	public static final String ELEMENT = "buttonaction";
	
	public ButtonAtion(){
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/webizproxy");
	}
	
	public String getUrl(){
		return getTag("url");
	}
	
	public void setUrl(String url){
		setTag("url", url);
	}
}
