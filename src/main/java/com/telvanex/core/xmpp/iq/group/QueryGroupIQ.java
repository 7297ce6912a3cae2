/*
 * Wraps a QueryGroup extension in an IQ; setVer forwards a version string to it, and
 * getChildElementXML returns its XML. No type is set, so the IQ keeps its default.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.QueryGroup;

import org.jivesoftware.smack.packet.IQ;

public class QueryGroupIQ extends IQ {

	private QueryGroup queryGroup;

	public QueryGroupIQ() {
		queryGroup = new QueryGroup();
	}

	public void setVer(String ver) {
		queryGroup.setVer(ver);
	}

	@Override
	public String getChildElementXML() {
		return queryGroup.toXML();
	}

	/**
	 * IQ state is written first, then the extension.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(queryGroup, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		queryGroup = source.readParcelable(QueryGroup.class
				.getClassLoader());
	}
}
