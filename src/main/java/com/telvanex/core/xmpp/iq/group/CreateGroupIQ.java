/*
 * Builds a SET IQ whose payload is a CreateGroup extension holding one GroupItem. Each setter
 * writes one group attribute onto that item: description, post, name, class or member-adding
 * method. getChildElementXML renders the extension, so the setters must run before the packet is
 * serialized.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.CreateGroup;
import com.telvanex.core.xmpp.extension.group.GroupItem;

import org.jivesoftware.smack.packet.IQ;

public class CreateGroupIQ extends IQ {

	private CreateGroup createGroup;

	public CreateGroupIQ() {
		createGroup = new CreateGroup();
		setType(Type.SET);
		// The setters reach the item through getItem(), so they depend on this child being added
		// before any of them is called.
		createGroup.addChild(new GroupItem());
	}

	public void setGroupDesc(String desc) {
		createGroup.getItem().setGroupDesc(desc);
	}

	public void setGroupPost(String post) {
		createGroup.getItem().setGroupPost(post);
	}

	public void setGroupName(String name) {
		createGroup.getItem().setGroupName(name);
	}

	public void setGroupClass(String clazz) {
		createGroup.getItem().setGroupClass(clazz);
	}

	public void setAddMemberMethod(String method) {
		createGroup.getItem().setAddMemberMethod(method);
	}

	@Override
	public String getChildElementXML() {
		return createGroup.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(createGroup, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		createGroup = source.readParcelable(CreateGroup.class.getClassLoader());
	}
}
