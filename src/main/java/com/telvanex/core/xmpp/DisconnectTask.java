/*
 * Runnable that disconnects the manager's connection, printing and swallowing any exception it
 * throws.
 */
package com.telvanex.core.xmpp;

final class DisconnectTask implements Runnable {
	final XmppManager manager;
	
	DisconnectTask(XmppManager manager){
		this.manager = manager;
	}

	public final void run() {
		try {
			manager.connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
