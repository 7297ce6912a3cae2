/*
 * Forwards incoming IQ, message and presence packets that the PacketListenerManager accepts to the
 * app as a broadcast. The broadcast is limited to the app's own package and carries the packet as
 * an extra keyed by the Packet class name.
 */
package com.telvanex.core.xmpp;

import android.content.Intent;

import com.telvanex.core.manager.PacketListenerManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

final class PacketBroadcastListener implements PacketListener {
	final XmppManager manager;
	
	PacketBroadcastListener(XmppManager manager){
		this.manager = manager;
	}

	public final void processPacket(Packet pack) {
		// Any other packet type is dropped before the accept check is even made.
		if(pack instanceof IQ ||
				pack instanceof Message ||
				pack instanceof Presence){
			
			if(PacketListenerManager.getInstance().isAccept(pack)){
				Intent intent = new Intent("com.telvanex.action.XMPP_PACKET_RECEIVED");
				intent.setPackage(manager.appContext.getPackageName());
				intent.putExtra(Packet.class.getName(), pack);
				manager.appContext.sendBroadcast(intent);
			}
		}
	}
}
