/*
 * Runnable that sends one packet over the manager's connection and reports the outcome to the
 * caller's IMessageCallback. onSuccess is called after sendPacket returns, and onFailure is called
 * if either sending or onSuccess throws.
 */
package com.telvanex.core.xmpp;

import android.os.RemoteException;

import com.telvanex.core.log.LogHelper;

import org.jivesoftware.smack.packet.Packet;

final class SendMessageTask implements Runnable {
	final XmppManager manager;
	final Packet packet;
	final IMessageCallback callback;
	
	SendMessageTask(XmppManager manager, Packet packet, IMessageCallback callback){
		this.manager = manager;
		this.packet = packet;
		this.callback = callback;
	}

	public final void run() {
		try {
			manager.connection.sendPacket(packet);
			callback.onSuccess();
		} catch (Exception e) {
			// A RemoteException from onFailure is only printed, so the original send error below
			// is still logged.
			try {
				callback.onFailure();
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			LogHelper.e(XmppManager.TAG, "sendMessage Exception", e);
		}
	}
}
