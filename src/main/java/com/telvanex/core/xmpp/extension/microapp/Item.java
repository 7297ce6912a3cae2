/*
 * Models a content entry. Title, content, link and bizdata are child tags, there is an optional
 * Image child, and Button children sit under a buttons container. addButton creates that container
 * on first use and getButtons reads the buttons back from it. The nested Button class keeps its
 * settings as attributes rather than child tags.
 */
package com.telvanex.core.xmpp.extension.microapp;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class Item extends Element {
	public static final String ELEMENT = "item";

	/**
	 * Creates the buttons container only on the first call, so an Item with no buttons carries no
	 * empty container; later calls add to the same container.
	 */
	public void addButton(Button button) {
		Element buttons = (Element) selectSingleElement("buttons");
		if (buttons == null) {
			buttons = new Element("buttons");
			addChild(buttons);
		}
		
		buttons.getChildNodes().add(button);
	}

	public String getBizdata() {
		return getTag("bizdata");
	}
	
	public List<Button> getButtons() {
		List<Button> buttons = new ArrayList<Button>();
		// Without a buttons container the result is an empty list, never null.
		if (selectSingleElement("buttons") != null) {
			for (Node button : selectElements(Button.ELEMENT, true).toArray()) {
				buttons.add((Button)button);
			}
		}
		return buttons;
	}

	public String getContent() {
		return getTag("content");
	}

	public Image getImage() {
		return (Image)selectSingleElement(Image.class);
	}

	public String getLink() {
		return getTag("link");
	}

	public String getTitle() {
		return getTag("title");
	}

	public void setBizdata(String bizdata) {
		setTag("bizdata", bizdata);
	}
	
	public void setContent(String content) {
		setTag("content", content);
	}

	/**
	 * Removing an existing image child first means a second call replaces the image instead of
	 * adding another one.
	 */
	public void setImage(Image image) {
		if (hasTag(Image.ELEMENT)) {
			this.removeTag(Image.ELEMENT);
		}
		addChild(image);
	}
	
	public void setLink(String link) {
		setTag("link", link);
	}

	public void setTitle(String title) {
		setTag("title", title);
	}
	
	public Item() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/message");;
	}

	/**
	 * Sets its tag name and namespace through setters instead of the String constructor. All of
	 * its getters and setters read or write attributes.
	 */
	public static class Button extends Element {
		public static final String ELEMENT = "button";
		
		public Button(){
			setTagName(ELEMENT);
			setNamespace("http://im.fafacn.com/namespace/message");
		}
		
		public String getActionUrl() {
			return getAttribute("actionurl");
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

		public String getTitle() {
			return getAttribute("title");
		}
		
		public void setActionUrl(String actionUrl) {
			setAttribute("actionurl", actionUrl);
		}
		
		public void setAndroidClass(String value) {
			setAttribute("androidclass", value);
		}

		public void setAndroidDownUrl(String value) {
			setAttribute("androiddownurl", value);
		}

		public void setAndroidPkg(String action) {
			setAttribute("androidpkg", action);
		}
		
		public void setTitle(String title) {
			setAttribute("title", title);
		}
	}
}
