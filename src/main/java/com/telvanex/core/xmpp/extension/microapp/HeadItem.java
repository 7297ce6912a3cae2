/*
 * An Item subtype whose ELEMENT constant names the headitem tag; PictureMsg stores it as its head
 * entry.
 */
package com.telvanex.core.xmpp.extension.microapp;

public class HeadItem extends Item {

	public static final String ELEMENT = "headitem";
}
