/*
 * Wraps the fafamsg message element. Sender name, send time and type are read from attributes,
 * while the body is a child element: text, picture, text-picture or SNS share, each reached
 * through a typed lookup. The body setters remove an existing child with the same tag before
 * appending the new one. Nothing here sets the type attribute from the child, so callers set it
 * separately with setType.
 */
package com.telvanex.core.xmpp.extension.microapp;

import com.telvanex.core.xml.dom.Element;

public class FafaMsg extends Element {
	public static final String ELEMENT = "fafamsg";

	public static final String TYPE_TEXT = "TEXT";
	public static final String TYPE_PICTURE = "PICTURE";
	public static final String TYPE_TEXTPICTURE = "TEXTPICTURE";  //图文混排
	public static final String TYPE_SNSSHAREMSG = "sharemsg";
	
	/**
	 * Sets the message namespace as an xmlns attribute, so an element built here carries it from
	 * the start.
	 */
	public FafaMsg() {
		super(ELEMENT);
		setAttribute("xmlns", "http://im.fafacn.com/namespace/message");
	}
	
	public PictureMsg getPictureMsg() {
		return (PictureMsg)selectSingleElement(PictureMsg.class);
	}

	public String getSendTime() {
		return getAttribute("sendtime");
	}

	public String getSenderName() {
		return getAttribute("sendername");
	}

	public SnsShareMsg getSnsShareMsg() {
		return (SnsShareMsg)selectSingleElement(SnsShareMsg.class);
	}

	public TextMsg getTextMsg() {
		return (TextMsg)selectSingleElement(TextMsg.class);
	}
	
	public TextPictureMsg getTextPictureMsg() {
		return (TextPictureMsg)selectSingleElement(TextPictureMsg.class);
	}

	public String getType() {
		return getAttribute("type");
	}

	/**
	 * Removing an existing picturemsg first means a second call replaces the picture body instead
	 * of adding another one.
	 */
	public void setPictureMsg(PictureMsg pictureMsg) {
		if (hasTag(PictureMsg.ELEMENT)) {
			this.removeTag(PictureMsg.ELEMENT);
		}
		addChild(pictureMsg);
	}

	public void setTextMsg(TextMsg textMsg) {
		if (hasTag(TextMsg.ELEMENT)) {
			this.removeTag(TextMsg.ELEMENT);
		}
		addChild(textMsg);
	}

	public void setTextPictureMsg(TextPictureMsg textPictureMsg) {
		if (hasTag(TextPictureMsg.ELEMENT)) {
			this.removeTag(TextPictureMsg.ELEMENT);
		}
		this.addChild(textPictureMsg);
	}

	public void setType(String type) {
		setAttribute("type", type);
	}
}
