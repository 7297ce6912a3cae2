/*
 * Builds a SET IQ carrying a DeleteGroup extension with a single GroupItem, on which setGroupId
 * records the group to target. getChildElementXML returns the extension's XML.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.DeleteGroup;
import com.telvanex.core.xmpp.extension.group.GroupItem;

import org.jivesoftware.smack.packet.IQ;

public class DeleteGroupIQ extends IQ {

	private DeleteGroup deleteGroup;

	public DeleteGroupIQ() {
		deleteGroup = new DeleteGroup();
		setType(Type.SET);
		// setGroupId writes through getItem(), which needs this child to exist first.
		deleteGroup.addChild(new GroupItem());
	}

	public void setGroupId(String id) {
		deleteGroup.getItem().setGroupId(id);
	}

	@Override
	public String getChildElementXML() {
		return deleteGroup.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(deleteGroup, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		deleteGroup = source.readParcelable(DeleteGroup.class
				.getClassLoader());
	}
}
