/*
 * Holds two groups of string attributes on a clientaction element. The first group is an Android
 * package, class and download url; the second is an hplugin id, version, start page and download
 * url. Each getter reads the same attribute name that its setter writes, so renaming an attribute
 * means changing both. WeBizProxyMenuItem exposes this element as its ClientAction child.
 */
package com.telvanex.core.xmpp.extension.microapp.bizproxy;

import com.telvanex.core.xml.dom.Element;

public class ClientAction extends Element {
	public static final String ELEMENT = "clientaction";
	public ClientAction() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/webizproxy");
	}
	public String getAndroidClass() {
		return getAttribute("androidclass");
	}
	public String getAndroidDownUrl() {
		return getAttribute("androiddownurl");
	}
	public String getAndroidPkg() {
		return getAttribute("androidpkg");
	}

	public String getHPluginDownUrl() {
		return getAttribute("hplugin_downurl");
	}

	public String getHPluginId() {
		return getAttribute("hplugin_id");
	}

	public String getHPluginStartPage() {
		return getAttribute("hplugin_startpage");
	}

	public String getHPluginVer() {
		return getAttribute("hplugin_ver");
	}

	/**
	 * Values are stored exactly as given; nothing here checks that package, class and download url
	 * are set together.
	 */
	public void setAndroidClass(String value) {
		setAttribute("androidclass", value);
	}
	public void setAndroidDownUrl(String value) {
		setAttribute("androiddownurl", value);
	}
	public void setAndroidPkg(String value) {
		setAttribute("androidpkg", value);
	}

	public void setHPluginDownUrl(String value) {
		setAttribute("hplugin_downurl", value);
	}

	public void setHPluginId(String value) {
		setAttribute("hplugin_id", value);
	}

	public void setHPluginStartPage(String value) {
		setAttribute("hplugin_startpage", value);
	}

	public void setHPluginVer(String value) {
		setAttribute("hplugin_ver", value);
	}
}
