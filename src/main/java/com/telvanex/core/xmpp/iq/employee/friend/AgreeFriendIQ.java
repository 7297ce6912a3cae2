/*
 * Builds a SET IQ whose child element comes from an AgreeFriend extension; the only field exposed
 * here is the group name, which is forwarded unchanged.
 */
package com.telvanex.core.xmpp.iq.employee.friend;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.employee.friend.AgreeFriend;

import org.jivesoftware.smack.packet.IQ;

/**
 * 同意添加好友
 * 
 */
public class AgreeFriendIQ extends IQ {
	private AgreeFriend agreeFriend;

	public AgreeFriendIQ() {
		agreeFriend = new AgreeFriend();
		// The type is fixed to SET at construction, so callers need not set it before sending.
		setType(Type.SET);
	}

	/**
	 * 分组名
	 * 
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		agreeFriend.setGroupName(groupName);
	}

	@Override
	public String getChildElementXML() {
		return agreeFriend.toXML();
	}

	/**
	 * Superclass state goes first, and readFromParcel reads it back in that order.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(agreeFriend, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		agreeFriend = source
				.readParcelable(AgreeFriend.class.getClassLoader());
	}
}
