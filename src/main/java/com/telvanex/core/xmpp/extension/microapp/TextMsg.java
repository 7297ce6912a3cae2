/*
 * Holds the Item children of a text message. addItem appends without checking for duplicates.
 * getItems copies the matching children into a new list on each call, so adding to or removing
 * from that list does not change the element.
 */
package com.telvanex.core.xmpp.extension.microapp;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class TextMsg extends Element {
	public static final String ELEMENT = "textmsg";

	public TextMsg() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/message");
	}

	public void addItem(Item item) {
		getChildNodes().add(item);
	}
	
	public List<Item> getItems(){
		List<Item> items = new ArrayList<Item>();
		for (Node item : selectElements(Item.ELEMENT).toArray()) {
			items.add((Item)item);
		}
		return items;
	}
}
