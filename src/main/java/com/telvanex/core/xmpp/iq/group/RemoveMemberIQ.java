/*
 * Builds a SET IQ carrying a RemoveMember extension; the group id and employee id set here are
 * forwarded to it, and getChildElementXML returns its XML.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.RemoveMember;

import org.jivesoftware.smack.packet.IQ;

public class RemoveMemberIQ extends IQ {
	private RemoveMember removeMember;

	public RemoveMemberIQ() {
		removeMember = new RemoveMember();
		setType(Type.SET);
	}

	/**
	 * 组id
	 * 
	 * @param groupId
	 */
	public void setGroupId(String groupId) {
		removeMember.setGroupId(groupId);
	}

	public void setEmployeeId(String employeeId) {
		removeMember.setEmployeeId(employeeId);
	}

	@Override
	public String getChildElementXML() {
		return removeMember.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(removeMember, flags);
	}

	/**
	 * Restores IQ state and then the extension, in the same order writeToParcel used.
	 */
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		removeMember = source.readParcelable(RemoveMember.class
				.getClassLoader());
	}
}
