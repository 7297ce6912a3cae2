/*
 * Runnable that removes the roster entry for one JID from the manager's connection roster; any
 * exception along the way is logged and swallowed.
 */
package com.telvanex.core.xmpp;

import com.telvanex.core.log.LogHelper;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

final class RemoveRosterEntryTask implements Runnable {
	final XmppManager manager;
	final String jid;
	
	RemoveRosterEntryTask(XmppManager manager, String jid){
		this.manager = manager;
		this.jid = jid;
	}

	public final void run() {
		try {
			Roster roster = manager.connection.getRoster();
			RosterEntry entry = roster.getEntry(jid);
			roster.removeEntry(entry);
		} catch (Exception e) {
			LogHelper.e(XmppManager.TAG, "removeRosterEntry Exception", e);
		}
	}
}
