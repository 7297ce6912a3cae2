/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

import java.util.Collection;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.RosterPacket;

/** One contact in the roster: JID, name, subscription state and groups. */
public class RosterEntry {
    private final String user;
    private final Roster roster;
    private String name;
    private RosterPacket.ItemType type;
    private RosterPacket.ItemStatus status;

    RosterEntry(String user, String name, RosterPacket.ItemType type, RosterPacket.ItemStatus status, Roster roster) {
        this.user = user;
        this.name = name;
        this.type = type;
        this.status = status;
        this.roster = roster;
    }

    public String getUser() {
        return user;
    }

    public String getName() {
        return name;
    }

    /** Renames the contact on the server (the push that follows confirms it). */
    public void setName(String name) {
        if (name != null && name.equals(this.name))
            return;
        this.name = name;
        roster.send(change(null, null));
    }

    public Collection<RosterGroup> getGroups() {
        return roster.groupsOf(this);
    }

    public RosterPacket.ItemType getType() {
        return type;
    }

    /** The pending subscription request, or null. */
    public RosterPacket.ItemStatus getStatus() {
        return status;
    }

    void update(String name, RosterPacket.ItemType type, RosterPacket.ItemStatus status) {
        this.name = name;
        this.type = type;
        this.status = status;
    }

    /** A roster set for this entry with its groups, less one and plus one (either may be null). */
    RosterPacket change(String removeGroup, String addGroup) {
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(user, name);
        for (RosterGroup group : getGroups()) {
            if (!group.getName().equals(removeGroup))
                item.addGroupName(group.getName());
        }
        if (addGroup != null)
            item.addGroupName(addGroup);
        packet.addRosterItem(item);
        return packet;
    }

    public String toString() {
        return (name != null ? name + ": " : "") + user;
    }
}
