/*
 * Runnable that sends one packet over the manager's connection without collecting any reply; a
 * failure is only logged, and the caller gets no result.
 */
package com.telvanex.core.xmpp;

import com.telvanex.core.log.LogHelper;

import org.jivesoftware.smack.packet.Packet;

final class SendPacketTask implements Runnable {
	final XmppManager manager;
	final Packet packet;
	
	SendPacketTask(XmppManager manager, Packet packet){
		this.manager = manager;
		this.packet = packet;
	}

	public final void run() {
		try {
			manager.connection.sendPacket(packet);
		} catch (Exception e) {
			LogHelper.e(XmppManager.TAG, "sendPacket Exception", e);
		}
	}
}
