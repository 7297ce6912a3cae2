/*
 * Wraps a QueryMember extension in an IQ left at its default type. setGroupId and setVer forward
 * their strings to the extension, whose toXML supplies the child element each time
 * getChildElementXML runs.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.QueryMember;

import org.jivesoftware.smack.packet.IQ;

public class QueryMemberIQ extends IQ {

	private QueryMember queryMember;

	public QueryMemberIQ() {
		queryMember = new QueryMember();
	}

	public void setGroupId(String id) {
		queryMember.setGroupId(id);
	}
	
	public void setVer(String ver) {
		queryMember.setVer(ver);
	}

	@Override
	public String getChildElementXML() {
		return queryMember.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(queryMember, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		queryMember = source.readParcelable(QueryMember.class
				.getClassLoader());
	}
}
