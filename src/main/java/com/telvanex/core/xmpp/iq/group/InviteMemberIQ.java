/*
 * Builds a SET IQ carrying an InviteMember extension; setGroupId and setEmployeeId forward their
 * values to it, and getChildElementXML returns its XML.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.InviteMember;

import org.jivesoftware.smack.packet.IQ;

public class InviteMemberIQ extends IQ {
	private InviteMember inviteMember;

	public InviteMemberIQ() {
		inviteMember = new InviteMember();
		setType(Type.SET);
	}

	public void setGroupId(String groupId) {
		inviteMember.setGroupId(groupId);
	}

	public void setEmployeeId(String employeeId) {
		inviteMember.setEmployeeId(employeeId);
	}

	@Override
	public String getChildElementXML() {
		return inviteMember.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(inviteMember, flags);
	}

	/**
	 * Reads the IQ state and then the extension, matching the order writeToParcel used; swapping
	 * the two steps would misread the parcel.
	 */
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		inviteMember = source.readParcelable(InviteMember.class
				.getClassLoader());
	}
}
