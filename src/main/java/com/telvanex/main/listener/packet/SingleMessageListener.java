/*
 * Handles one-to-one chat messages. Error-free Message packets with a body are converted to an
 * ImMessage with no group extension and deduplicated by guid. Any attached file is requested, and
 * the message is stored as a non-group message and always notified.
 */
package com.telvanex.main.listener.packet;

import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.im.ChatMessageManager;
import com.telvanex.main.xmppex.ImMessage;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class SingleMessageListener extends WePacketListener {

	@Override
	public void process(Packet packet) {
		if (packet instanceof Message) {
			if (packet.getError() == null) {
				Message message = (Message) packet;
				// Messages without a body are ignored here.
				if (message.getBody() != null) {
					onSingleMessage(message);
				}
			}
		}
	}

	private void onSingleMessage(Message msg) {
		// Passing null for the group extension marks the converted message as a one-to-one chat.
		ImMessage cm = WeUtils.convertChatMessage(msg, null);
		if (!WeUtils.isMsgRepeat(cm.getGuid())) {
			WeUtils.requestRecveFile(cm);
			ChatMessageManager.getInstance(WeApp.get()).addMessage(cm, false);
			// Unlike the group listener, there is no do-not-disturb check, so every new one-to-one
			// message is notified.
			WeUtils.notifyNewMessage(cm);
		}
	}
}
