/*
 * Turns Smack roster events into broadcasts limited to the app's own package. Added and updated
 * addresses are looked up in the manager's roster and converted with manager.createContact.
 * Deleted addresses are sent as plain strings, and a presence change sends the Presence object
 * itself. Added and updated events are ignored while manager.roster is null.
 */
package com.telvanex.core.xmpp;

import android.content.Intent;

import com.telvanex.core.model.WeContact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;

final class RosterChangeListener implements RosterListener {
	final XmppManager manager;
	/**
	 * Overwritten by every callback, so it only ever holds the most recently built broadcast.
	 */
	Intent intent = null;
	
	RosterChangeListener(XmppManager manager) {
		this.manager = manager;
	}

	public void entriesAdded(Collection<String> addresses) {
		if(manager.roster!=null){
			ArrayList<WeContact> entries = new ArrayList<WeContact>();
			for (String str : addresses) {
				RosterEntry entry = manager.roster.getEntry(str);
				if (entry == null)continue;
				// An entry is broadcast only when it has a status or a subscription type other
				// than none; for example, an entry of type none with a null status is left out.
				if(entry.getStatus() != null || RosterPacket.ItemType.none != entry.getType()){
					entries.add(manager.createContact(entry));
				}
			}
			intent = new Intent("com.telvanex.action.ENTRIES_ADDED");
			intent.setPackage(manager.appContext.getPackageName());
			intent.putParcelableArrayListExtra("entries_added", entries);
			// The broadcast is sent even when every address was skipped, in which case it carries
			// an empty list.
			manager.appContext.sendBroadcast(intent);
		}
	}

	public void entriesDeleted(Collection<String> addresses) {
		intent = new Intent("com.telvanex.action.ENTRIES_DELETED");
		intent.setPackage(manager.appContext.getPackageName());
		intent.putStringArrayListExtra("entries_deleted", new ArrayList<String>(addresses));
		manager.appContext.sendBroadcast(intent);
	}

	public void entriesUpdated(Collection<String> addresses) {
		if(manager.roster!=null){
			HashMap<WeContact, Presence> entries = new HashMap<WeContact, Presence>();
			for (String str : addresses) {
				RosterEntry entry = manager.roster.getEntry(str);
				// An address with no roster entry is skipped, and the addresses after it are
				// still included in the broadcast.
				if (entry == null)continue;
				// Each contact is mapped to the roster's current presence for that same address.
				entries.put(manager.createContact(entry), manager.roster.getPresence(str));
			}
			intent = new Intent("com.telvanex.action.ENTRIES_UPDATED");
			intent.setPackage(manager.appContext.getPackageName());
			intent.putExtra("entries_updated", entries);
			manager.appContext.sendBroadcast(intent);
		}
	}

	public void presenceChanged(Presence presence) {
		intent = new Intent("com.telvanex.action.ROSTER_PRESENCECHANGED");
		intent.setPackage(manager.appContext.getPackageName());
		intent.putExtra(Presence.class.getName(), presence);
		manager.appContext.sendBroadcast(intent);
	}
}
