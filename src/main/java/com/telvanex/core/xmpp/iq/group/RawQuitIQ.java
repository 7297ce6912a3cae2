/*
 * Builds a SET IQ carrying a RawQuit extension; setGroupId names the group, and getChildElementXML
 * returns the extension's XML.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.RawQuit;

import org.jivesoftware.smack.packet.IQ;

public class RawQuitIQ extends IQ {

	private RawQuit rawQuit;

	public RawQuitIQ() {
		rawQuit = new RawQuit();
		setType(Type.SET);
	}

	/**
	 * 组id
	 * 
	 * @param groupId
	 */
	public void setGroupId(String groupId) {
		rawQuit.setGroupId(groupId);
	}

	@Override
	public String getChildElementXML() {
		return rawQuit.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(rawQuit, flags);
	}

	/**
	 * Reads superclass state and then the extension, in the order writeToParcel wrote them.
	 */
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		rawQuit = source.readParcelable(RawQuit.class.getClassLoader());
	}
}
