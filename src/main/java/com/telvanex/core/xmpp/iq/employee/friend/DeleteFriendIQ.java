/*
 * A SET request whose child element is the XML of the DeleteFriend it holds. The parcel carries
 * the parent's state first and the DeleteFriend after it, and readFromParcel reads them back in
 * that order.
 */
package com.telvanex.core.xmpp.iq.employee.friend;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.employee.friend.DeleteFriend;

import org.jivesoftware.smack.packet.IQ;

/**
 * 删除好友
 * 
 */
public class DeleteFriendIQ extends IQ {
	private DeleteFriend deleteFriend;

	public DeleteFriendIQ() {
		deleteFriend = new DeleteFriend();
		setType(Type.SET);
	}

	@Override
	public String getChildElementXML() {
		return deleteFriend.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(deleteFriend, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		deleteFriend = source.readParcelable(DeleteFriend.class.getClassLoader());
	}
}
