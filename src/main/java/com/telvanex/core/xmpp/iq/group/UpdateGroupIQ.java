/*
 * Builds a SET IQ whose payload is an UpdateGroup extension holding one GroupItem. Each setter
 * writes one group attribute onto that item: member-adding method, class, description, id, name or
 * post. getChildElementXML renders the extension. Unlike the creation request, this one also
 * carries a group id.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.extension.group.UpdateGroup;

import org.jivesoftware.smack.packet.IQ;

public class UpdateGroupIQ extends IQ {

	private UpdateGroup updateGroup;

	public UpdateGroupIQ() {
		updateGroup = new UpdateGroup();
		setType(Type.SET);
		// Every setter goes through getItem(), so this child must be added before any of them
		// runs.
		updateGroup.addChild(new GroupItem());
	}

	public void setAddMemberMethod(String method) {
		updateGroup.getItem().setAddMemberMethod(method);
	}

	public void setGroupClass(String clazz) {
		updateGroup.getItem().setGroupClass(clazz);
	}

	public void setGroupDesc(String desc) {
		updateGroup.getItem().setGroupDesc(desc);
	}

	public void setGroupId(String id) {
		updateGroup.getItem().setGroupId(id);
	}

	public void setGroupName(String name) {
		updateGroup.getItem().setGroupName(name);
	}

	public void setGroupPost(String post) {
		updateGroup.getItem().setGroupPost(post);
	}

	@Override
	public String getChildElementXML() {
		return updateGroup.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(updateGroup, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		updateGroup = source.readParcelable(UpdateGroup.class
				.getClassLoader());
	}
}
