/*
 * Models a menu as a list of WeBizProxyMenuItem children plus a bareId kept in a plain Java field,
 * not in the XML. Whenever an item is added, listed or found, a non-empty bareId is copied onto
 * it. Each item then passes the value on to its own sub-items.
 */
package com.telvanex.core.xmpp.extension.microapp.bizproxy;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class WeBizProxyMenu extends Element {
	public static final String ELEMENT = "webizproxymenu";

	public WeBizProxyMenu() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/webizproxy");
	}
	public String bareId;
	public void setBareId(String bareId) {
		this.bareId = bareId;
	}
	
	public String getBareId() {
		return bareId;
	}

	public void AddWeBizProxyMenuItem(WeBizProxyMenuItem item) {
		if (!TextUtils.isEmpty(bareId)) {
			item.setBareId(bareId);
		}
		getChildNodes().add(item);
	}
	
	/**
	 * Example: a menu with bareId "u1" holds A (id "a"), and A has a child B (id "b"). Looking up
	 * "b" with isSearchChild true finds that A does not match, recurses into A, gets B back and
	 * stamps B with "u1". With isSearchChild false the same call returns null. Items are checked
	 * in order and each subtree is searched before the next item, so with duplicate ids the first
	 * depth-first match wins.
	 */
	public WeBizProxyMenuItem getWeBizProxyMenuItem(String itemId , boolean isSearchChild){
		for (WeBizProxyMenuItem item : getWeBizProxyMenuItems()) {
			if (item.getId().equals(itemId)) {
				if (!TextUtils.isEmpty(bareId)) {
					item.setBareId(bareId);
				}
				return item;
			} else if (isSearchChild) {
				item = item.getWeBizProxyMenuItem(itemId,isSearchChild);
				if (item == null) {
					continue;
				}
				if (!TextUtils.isEmpty(bareId)) {
					item.setBareId(bareId);
				}
				return item;
			} else {
				continue;
			}
		}
		return null;
	}
	public List<WeBizProxyMenuItem> getWeBizProxyMenuItems(){
		List<WeBizProxyMenuItem> items = new ArrayList<WeBizProxyMenuItem>();
		for (Node item : selectElements(WeBizProxyMenuItem.ELEMENT).toArray()) {
			WeBizProxyMenuItem temp = (WeBizProxyMenuItem)item;
			if (!TextUtils.isEmpty(bareId)) {
				temp.setBareId(bareId);
			}
			items.add(temp);
		}
		return items;
	}
}
