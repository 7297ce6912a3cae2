/*
 * Variant of PictureMsg that also holds a list of Item children, appended with addItem and
 * collected into a new list by getItems.
 */
package com.telvanex.core.xmpp.extension.microapp;

import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class TextPictureMsg extends PictureMsg {
	public static final String ELEMENT = "textpicturemsg";

	/**
	 * Runs the PictureMsg constructor to get the namespace and then renames the tag, so this
	 * element keeps the head item accessors but is tagged textpicturemsg.
	 */
	public TextPictureMsg() {
		super();
		setTagName(ELEMENT);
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
