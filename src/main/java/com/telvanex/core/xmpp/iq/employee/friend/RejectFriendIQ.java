/*
 * A SET request whose child element is the XML of the RejectFriend it holds. The parcel carries
 * the parent's state first and the RejectFriend after it, and readFromParcel reads them back in
 * that order.
 */
package com.telvanex.core.xmpp.iq.employee.friend;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.employee.friend.RejectFriend;

import org.jivesoftware.smack.packet.IQ;

/**
 * 拒绝添加好友
 * 
 */
public class RejectFriendIQ extends IQ {
	private RejectFriend rejectFriend;

	public RejectFriendIQ() {
		rejectFriend = new RejectFriend();
		setType(Type.SET);
	}

	@Override
	public String getChildElementXML() {
		return rejectFriend.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(rejectFriend, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		rejectFriend = source.readParcelable(RejectFriend.class.getClassLoader());
	}
}
