/*
 * Builds a SET IQ carrying a GroupChat extension with group id, send time, nickname and text.
 * getChildElementXML renders the extension as it stands, so any field set after construction still
 * appears in the XML if it is set before serialization.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.GroupChat;

import org.jivesoftware.smack.packet.IQ;

public class GroupChatIQ extends IQ {

	private GroupChat groupChat;

	public GroupChatIQ() {
		groupChat = new GroupChat();
		setType(Type.SET);
	}

	public GroupChatIQ(String groupId, String text) {
		// Runs the no-argument constructor first so the extension and the SET type exist before
		// the setters below use them.
		this();
		this.setGroupId(groupId);
		this.setText(text);
	}

	public void setGroupId(String groupId) {
		groupChat.setGroupId(groupId);
	}

	public void setSendTime(String time) {
		groupChat.setSendTime(time);
	}

	public void setNickName(String nick) {
		groupChat.setNickName(nick);
	}

	public void setText(String text) {
		groupChat.setText(text);
	}

	@Override
	public String getChildElementXML() {
		return groupChat.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(groupChat, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		groupChat = source.readParcelable(GroupChat.class
				.getClassLoader());
	}
}
