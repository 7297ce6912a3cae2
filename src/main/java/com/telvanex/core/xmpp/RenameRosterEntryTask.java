/*
 * Runnable that sets a new display name on the roster entry for a JID. If the JID has no entry,
 * getEntry returns null, and the resulting exception is caught and logged like any other failure.
 */
package com.telvanex.core.xmpp;

import com.telvanex.core.log.LogHelper;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

final class RenameRosterEntryTask implements Runnable {
	final XmppManager manager;
	final String jid;
	final String newName;
	
	RenameRosterEntryTask(XmppManager manager, String jid, String newName){
		this.manager = manager;
		this.jid = jid;
		this.newName = newName;
	}

	public final void run() {
		try {
			Roster roster = manager.connection.getRoster();
			RosterEntry entry = roster.getEntry(jid);
			entry.setName(newName);
		} catch (Exception e) {
			LogHelper.e(XmppManager.TAG, "renameRosterEntry Exception", e);
		}
	}
}
