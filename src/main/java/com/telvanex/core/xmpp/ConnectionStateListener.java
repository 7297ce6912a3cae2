/*
 * Reacts to the XMPP connection's lifecycle callbacks on behalf of the shared manager. A normal
 * close asks the manager to move to whatever status it currently reports. An error close is either
 * treated as a duplicate login, reported through the manager and an app-wide broadcast, or handed
 * to the manager to start a reconnect.
 */
package com.telvanex.core.xmpp;

import android.content.Intent;

import com.telvanex.core.log.LogHelper;

import org.jivesoftware.smack.ConnectionListener;

final class ConnectionStateListener implements ConnectionListener {
	final XmppManager manager;
	
	ConnectionStateListener(XmppManager manager){
		this.manager = manager;
	}

	public final void connectionClosed() {
        LogHelper.i(XmppManager.TAG, "ConnectionListener: connectionClosed() called - connection was shutdown by foreign host or by us");

        // The requested state is the manager's own current status, not a fixed state such as
        // DISCONNECTED.
        manager.xmppRequestStateChange(manager.getConnectionStatus());
    }
	
	public final void connectionClosedOnError(Exception ex) {
		LogHelper.e(XmppManager.TAG, "xmpp disconnected due to error: ", ex);
		String errStr = ex.getMessage();
		// Only an error whose message contains "text" counts as a duplicate login; an exception
		// with a null message always falls through to the reconnect branch.
		boolean duple = errStr != null && errStr.contains("text");
		if(duple){
			//被踢下线
			manager.onDuplicateLogin();
			manager.appContext.sendBroadcast(new Intent("com.telvanex.action.XMPP_DUPLE_LOGIN"));
		}else{
			manager.maybeStartReconnect();
		}
    }

    /**
     * All three reconnection callbacks always throw IllegalStateException. Reconnecting goes
     * through maybeStartReconnect instead.
     */
    public final void reconnectionFailed(Exception ex) {
        throw new IllegalStateException("Reconnection Manager is running");
    }

    public final void reconnectingIn(int i) {
        throw new IllegalStateException("Reconnection Manager is running");
    }

    public final void reconnectionSuccessful() {
        throw new IllegalStateException("Reconnection Manager is running");
    }
}
