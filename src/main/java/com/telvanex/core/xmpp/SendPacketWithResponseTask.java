/*
 * Sends a packet and hands the receiver the reply carrying the same packet ID, or null when none
 * arrives within Smack's packet reply timeout. Any exception, including one thrown by the
 * receiver's own callback, is logged and followed by a further call with null.
 */
package com.telvanex.core.xmpp;

import com.telvanex.core.log.LogHelper;

import android.os.RemoteException;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;

final class SendPacketWithResponseTask implements Runnable {
	final XmppManager manager;
	final Packet packet;
	final IPacketReceiver receiver;
	
	SendPacketWithResponseTask(XmppManager manager, Packet packet, IPacketReceiver receiver){
		this.manager = manager;
		this.packet = packet;
		this.receiver = receiver;
	}

	public final void run() {
		try {
			PacketCollector collector = manager.connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			Packet result;
			try {
				manager.connection.sendPacket(packet);
				result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			} finally {
				// The inner finally cancels the collector whether sending succeeded or threw, and
				// it does so before the receiver is called.
				collector.cancel();
			}
			receiver.onRecivePacket(result);
		} catch (Exception e) {
			LogHelper.e(XmppManager.TAG, "sendPacketWithResponse Exception", e);
			try {
				receiver.onRecivePacket(null);
			} catch (RemoteException re) {
				LogHelper.e(XmppManager.TAG, "sendPacketWithResponse Exception", re);
			}
		}
	}
}
