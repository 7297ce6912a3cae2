/*
 * Implements the IWeCoreService binder interface by delegating to the static
 * WeCoreService.xmppManager. Login is queued as a LoginTask on the service handler, while the
 * other calls go straight to the manager. Most methods catch any exception, log it, and return a
 * default such as null, false, zero or an empty map. sendMessage instead reports the failure
 * through the callback.
 */
package com.telvanex.core.xmpp;

import android.os.RemoteException;

import com.telvanex.core.log.LogHelper;
import com.telvanex.core.model.WeContact;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

final class XmppServiceStub extends IWeCoreService.Stub {
	final WeCoreService service;
	
	XmppServiceStub(WeCoreService service){
		this.service = service;
	}
	
	public final void loginXmpp(String jid, String password, String host, int port)  throws RemoteException{
		try {
			XmppSettings settings = new XmppSettings(jid, password, host, port);
			// Because the task is posted, the settings are applied and the state changes run on
			// the handler's thread after this call has returned.
			WeCoreService.getServiceHandler().post(new LoginTask(WeCoreService.xmppManager, settings));
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "loginXmpp Exception", e);
		}
	}

	public final void loginout(){
		try {
			XmppSettings settings = new XmppSettings().load(service.getApplicationContext());
			// Logout only acts when the saved settings show a login; otherwise the call does
			// nothing.
			if(settings.isLogin()){
				// The cleared flag is saved before the disconnect steps, so the stored settings
				// read as logged out even if a later step throws.
				settings.setLogin(false);
				settings.save(service.getApplicationContext());
				WeCoreService.xmppManager.setLoggedIn(false);
				WeCoreService.xmppManager.xmppRequestStateChange(XmppManager.DISCONNECTED);
				WeCoreService.xmppManager.resetRetryCount();
				// Cancelling here stops the pending self-check intent from firing after logout.
				WeCoreService.alarmManager.cancel(WeCoreService.selfCheckIntent);
				LogHelper.d(WeCoreService.TAG, "loginout im success");
			}
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "loginout Exception", e);
		}
	}
	
	public final boolean isXmppConnected() throws RemoteException{
		// A null manager reads as not connected instead of throwing.
		if(WeCoreService.xmppManager==null)return false;
		return WeCoreService.xmppManager.isXmppConnected();
	}
	
	public final void sendPacket(Packet pack) throws RemoteException{
		try {
			WeCoreService.xmppManager.sendPacket(pack);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "sendPacket Exception", e);
		}
	}
	
	public final Packet sendPacketWithResult(Packet pack) throws RemoteException{
		Packet result = null;
		try {
			result = WeCoreService.xmppManager.sendPacketWithResult(pack);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "sendPacketWithResult Exception", e);
		}
		return result;
	}
	
	public final void sendPacketWithResponse(Packet pack, IPacketReceiver receiver) throws RemoteException{
		try {
			WeCoreService.xmppManager.sendPacketWithResponse(pack, receiver);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "sendPacketWithResponse Exception", e);
		}
	}
	
	public final int getRosterEntryCount() throws RemoteException{
		int result = 0;
		try{
			// Any failure, such as a null roster, is reported as zero entries.
			result = WeCoreService.xmppManager.getRoster().getEntryCount();
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "getRosterEntryCount Exception", e);
		}
		return result;
	}
	
	public final Map getPresenceMap() throws RemoteException{
		Map result = new HashMap();
		try{
			Map presenceMap = WeCoreService.xmppManager.getRoster().getPresenceMap();
			if(presenceMap!=null){
				// The roster's map is copied into a new HashMap, so the caller gets a separate
				// map; a null map or any failure yields an empty map.
				result = new HashMap(presenceMap);
			}
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "getPresenceMap Exception", e);
		}
		return result;
	}
	
	public final void reloadRoster() {
		try {
			WeCoreService.xmppManager.getRoster().reload();
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "reloadRoster Exception", e);
		}
	}
	
	public final WeContact createRosterEntry(String jid, String name, String group, Presence presence) throws RemoteException{
		WeContact result = null;
		try {
			// A null result means the manager threw, and the exception has been logged.
			result = WeCoreService.xmppManager.createRosterEntry(jid, name, group, presence);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "createRosterEntry Exception", e);
		}
		return result;
	}
	
	public final void removeRosterEntry(String jid) throws RemoteException{
		try {
			WeCoreService.xmppManager.removeRosterEntry(jid);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "removeRosterEntry Exception", e);
		}
	}
	
	public final boolean createRosterGroup(String name) throws RemoteException{
		// ret stays false if the manager call throws, so a caller cannot tell a false result from
		// a failure; the group and move methods below follow the same pattern.
		boolean ret = false;
		try {
			ret = WeCoreService.xmppManager.createRosterGroup(name);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "createRosterGroup Exception", e);
		}
		return ret;
	}
	
	public final boolean renameRosterGroup(String oldName, String newName) throws RemoteException{
		boolean ret = false;
		try {
			ret = WeCoreService.xmppManager.renameRosterGroup(oldName, newName);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "renameRosterGroup Exception", e);
		}
		return ret;
	}
	
	public final boolean removeRosterGroup(String groupName) throws RemoteException{
		boolean ret = false;
		try {
			ret = WeCoreService.xmppManager.removeRosterGroup(groupName);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "removeRosterGroup Exception", e);
		}
		return ret;
	}
	
	public final boolean moveRosterEntry(String jid, String fromGroupName, String toGroupName) throws RemoteException{
		boolean ret = false;
		try {
			ret = WeCoreService.xmppManager.moveRosterEntry(jid, fromGroupName, toGroupName);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "moveRosterEntry Exception", e);
		}
		return ret;
	}
	
	public final void renameRosterEntry(String jid, String nick) throws RemoteException{
		try {
			WeCoreService.xmppManager.renameRosterEntry(jid, nick);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "renameRosterEntry Exception", e);
		}
	}
	
	public final void sendPacketInFile(Packet pack, String filePath, IPacketReceiver receiver) throws RemoteException{
		try {
			WeCoreService.xmppManager.sendPacketInFile(pack, filePath, receiver);
		} catch (Exception e) {
			LogHelper.e(WeCoreService.TAG, "sendPacketInFile Exception", e);
		}
	}
	
	public final void sendMessage(Packet pack, IMessageCallback callback) throws RemoteException{
		try {
			WeCoreService.xmppManager.sendMessage(pack, callback);
		} catch (Exception e) {
			// Unlike the other methods, a failure to hand off the message is reported to the
			// callback. A RemoteException thrown by that callback propagates to the binder caller.
			callback.onFailure();
			LogHelper.e(WeCoreService.TAG, "sendMessage Exception", e);
		}
	}

}
