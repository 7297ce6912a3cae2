/*
 * Builds a SET IQ carrying a RawRequest extension; setRawType and setGroupId forward their strings
 * to it unchanged, and getChildElementXML returns its XML as it stands when called.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.RawRequest;

import org.jivesoftware.smack.packet.IQ;

public class RawRequestIQ extends IQ {

	private RawRequest rawRequest;

	public RawRequestIQ() {
		rawRequest = new RawRequest();
		setType(Type.SET);
	}

	public void setRawType(String rawType) {
		rawRequest.setRawType(rawType);
	}

	public void setGroupId(String groupId) {
		rawRequest.setGroupId(groupId);
	}

	@Override
	public String getChildElementXML() {
		return rawRequest.toXML();
	}

	/**
	 * Writes the IQ state before the extension, and readFromParcel must read them back in the same
	 * order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(rawRequest, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		rawRequest = source.readParcelable(RawRequest.class
				.getClassLoader());
	}
}
