/*
 * Item variant that adds an androidclass value, read from a child tag rather than from an
 * attribute.
 */
package com.telvanex.core.xmpp.extension.microapp;

public class ShareItem extends Item {

	public static final String ELEMENT = "shareitem";
	
	public String getAndroidClass(){
		return getTag("androidclass");
	}
	
}
