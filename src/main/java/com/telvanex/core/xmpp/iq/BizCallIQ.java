/*
 * Wraps a BizCall as an IQ packet: the call's XML becomes the child element, and the call is
 * carried as a Parcelable when the packet is parceled.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.microapp.bizproxy.BizCall;

import org.jivesoftware.smack.packet.IQ;

/**
 * bizcall
 */
public class BizCallIQ extends IQ {

	private BizCall call;

	public BizCallIQ() {
		super();
	}

	public BizCallIQ(BizCall call, String to) {
		super();
		this.call = call;
		this.setTo(to);
	}

	@Override
	public String getChildElementXML() {
		return call.toXML();
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		// Read after the IQ base fields, matching the write order in writeToParcel.
		call = in.readParcelable(BizCall.class.getClassLoader());
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(call, flags);
	}
}
