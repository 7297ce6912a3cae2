package com.telvanex.core.xmpp;

final class LoginTask implements Runnable {
	final XmppManager manager;
	final XmppSettings settings;
	
	LoginTask(XmppManager manager, XmppSettings settings){
		this.manager = manager;
		this.settings = settings;
	}

	/**
	 * Stores the new settings before requesting states DISCONNECTED and then CONNECTED, so both
	 * transitions see them.
	 */
	public final void run() {
		manager.settings = settings;
		manager.xmppRequestStateChange(XmppManager.DISCONNECTED);
		manager.xmppRequestStateChange(XmppManager.CONNECTED);
	}
}
