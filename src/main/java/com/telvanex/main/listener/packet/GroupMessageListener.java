/*
 * Handles incoming group chat messages. Error-free Message packets that carry a GroupChat
 * extension are converted to an ImMessage and dropped if their guid was already seen. Otherwise
 * any attached file is requested, the message is stored as a group message, and a notification is
 * raised unless the group is marked do-not-disturb.
 */
package com.telvanex.main.listener.packet;

import com.telvanex.core.xmpp.extension.group.GroupChat;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.ChatMessageManager;
import com.telvanex.main.xmppex.ImMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class GroupMessageListener extends WePacketListener {

	@Override
	public void process(Packet packet) {
		if (packet instanceof Message) {
			if(packet.getError()==null) {
				Message message = (Message)packet;
				// The lookup is by namespace alone, so whichever extension of that namespace comes
				// first is tested against GroupChat.
				PacketExtension ext = message.getExtension("http://im.fafacn.com/namespace/group");
				if(ext instanceof GroupChat) {
					onGroupMessage(message, (GroupChat)ext);
				}
			}
		}
	}
	
	private void onGroupMessage(Message msg, GroupChat gMessage) {
		ImMessage cm = WeUtils.convertChatMessage(msg, gMessage);
		// A repeated guid skips every step below: no file request, no storage and no notification.
		if(!WeUtils.isMsgRepeat(cm.getGuid())) {
			WeUtils.requestRecveFile(cm);
			// The true flag marks this as a group message, where the single-chat listener passes
			// false.
			ChatMessageManager.getInstance(WeApp.get()).addMessage(cm, true);
			// Do-not-disturb only silences the notification; the message has already been stored
			// above.
			if(!ChatGroupManager.getInstance(WeApp.get()).isDNDMsg(cm.getMsgBareId())) {
				WeUtils.notifyNewMessage(cm);
			}
		}
	}
}
