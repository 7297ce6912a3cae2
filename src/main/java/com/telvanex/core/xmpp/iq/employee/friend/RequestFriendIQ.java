/*
 * Builds a SET IQ carrying a RequestFriend extension: the authentication description and group
 * name are forwarded to it, and getChildElementXML returns its XML. Parcelling writes the IQ state
 * and then the extension, and reading follows the same order.
 */
package com.telvanex.core.xmpp.iq.employee.friend;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.employee.friend.RequestFriend;

import org.jivesoftware.smack.packet.IQ;

/**
 * 请求添加好友
 * 
 */
public class RequestFriendIQ extends IQ {
	private RequestFriend requestFriend;

	public RequestFriendIQ() {
		requestFriend = new RequestFriend();
		// The type is fixed at construction; a later setType call would override it.
		setType(Type.SET);
	}

	/**
	 * 认证描述
	 * 
	 * @param authDesc
	 */
	public void setAuthDesc(String authDesc) {
		requestFriend.setAuthDesc(authDesc);
	}

	/**
	 * 组名
	 * 
	 * @param groupName
	 */
	public void setGroupName(String groupName) {
		requestFriend.setGroupName(groupName);
	}

	@Override
	public String getChildElementXML() {
		return requestFriend.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(requestFriend, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		requestFriend = source.readParcelable(RequestFriend.class
				.getClassLoader());
	}

}
