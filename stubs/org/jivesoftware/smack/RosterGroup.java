/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;

/** A named group of roster entries; changes are made through roster sets to the server. */
public class RosterGroup {
    private final Roster roster;
    private final List<RosterEntry> entries = new CopyOnWriteArrayList<RosterEntry>();
    private String name;

    RosterGroup(String name, Roster roster) {
        this.name = name;
        this.roster = roster;
    }

    public String getName() {
        return name;
    }

    /** Renames the group here and on the server, by moving each of its entries to the new name. */
    public void setName(String newName) {
        List<IQ> changes = new ArrayList<IQ>();
        for (RosterEntry entry : entries)
            changes.add(entry.change(name, newName));
        String oldName = name;
        name = newName;
        roster.renameGroupMap(oldName, newName);
        for (IQ change : changes)
            roster.send(change);
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Collection<RosterEntry> getEntries() {
        return Collections.unmodifiableList(new ArrayList<RosterEntry>(entries));
    }

    public boolean contains(RosterEntry entry) {
        return entries.contains(entry);
    }

    public void addEntry(RosterEntry entry) throws XMPPException {
        if (entries.contains(entry))
            return;
        roster.sendAndWait(entry.change(null, name));
        addEntryLocal(entry);
    }

    public void removeEntry(RosterEntry entry) throws XMPPException {
        if (!entries.contains(entry))
            return;
        roster.sendAndWait(entry.change(name, null));
        removeEntryLocal(entry);
    }

    void addEntryLocal(RosterEntry entry) {
        if (!entries.contains(entry))
            entries.add(entry);
    }

    void removeEntryLocal(RosterEntry entry) {
        entries.remove(entry);
    }
}
