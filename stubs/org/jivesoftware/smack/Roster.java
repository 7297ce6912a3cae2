/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The user's contact list (RFC 6121): entries and groups kept in step with the server's roster
 * results and pushes, and the presences of contacts by bare JID and resource.
 */
public class Roster {
    public enum SubscriptionMode {
        accept_all, reject_all, manual
    }

    private static SubscriptionMode defaultSubscriptionMode = SubscriptionMode.accept_all;

    private final XMPPConnection connection;
    /**
     * Taken from the static default when the roster is made and fixed after that; Smack 3.x's
     * Roster can also change the mode of one roster through setSubscriptionMode, which this stub
     * lacks.
     */
    private final SubscriptionMode subscriptionMode = defaultSubscriptionMode;
    private final Map<String, RosterEntry> entries = new ConcurrentHashMap<String, RosterEntry>();
    private final Map<String, RosterGroup> groups = new ConcurrentHashMap<String, RosterGroup>();
    private final Map<String, Map<String, Presence>> presenceMap = new ConcurrentHashMap<String, Map<String, Presence>>();
    private final List<RosterListener> rosterListeners = new CopyOnWriteArrayList<RosterListener>();

    /** Marks every known presence unavailable when the connection closes. */
    private final ConnectionListener closeListener = new ConnectionListener() {
        public void connectionClosed() {
            setOfflinePresences();
        }

        public void connectionClosedOnError(Exception e) {
            setOfflinePresences();
        }

        public void reconnectingIn(int seconds) {
        }

        public void reconnectionSuccessful() {
        }

        public void reconnectionFailed(Exception e) {
        }
    };

    Roster(XMPPConnection connection) {
        this.connection = connection;
        connection.addInternalListener(new PacketListener() {
            public void processPacket(Packet packet) {
                handleRosterPacket((RosterPacket) packet);
            }
        }, new PacketTypeFilter(RosterPacket.class));
        connection.addInternalListener(new PacketListener() {
            public void processPacket(Packet packet) {
                handlePresence((Presence) packet);
            }
        }, new PacketTypeFilter(Presence.class));
    }

    public static void setDefaultSubscriptionMode(SubscriptionMode mode) {
        defaultSubscriptionMode = mode;
    }

    /** Lets this roster follow the connection: presences go offline when it closes. */
    public void addConnectionListener() {
        // Presences go offline on close only after this call; Smack 3.x's Roster registers its
        // close listener in its own constructor.
        connection.addConnectionListener(closeListener);
    }

    public void addRosterListener(RosterListener listener) {
        if (!rosterListeners.contains(listener))
            rosterListeners.add(listener);
    }

    public void removeRosterListener(RosterListener listener) {
        rosterListeners.remove(listener);
    }

    /** Asks the server for the whole roster; the answer updates the entries when it arrives. */
    public void reload() {
        connection.sendPacket(new RosterPacket());
    }

    public int getEntryCount() {
        return entries.size();
    }

    public RosterEntry getEntry(String user) {
        return user == null ? null : entries.get(user.toLowerCase());
    }

    public RosterGroup getGroup(String name) {
        return name == null ? null : groups.get(name);
    }

    /** A new, still empty group; it reaches the server when an entry is added to it. */
    public RosterGroup createGroup(String name) {
        if (groups.containsKey(name))
            throw new IllegalArgumentException("Group with name " + name + " already exists.");
        RosterGroup group = new RosterGroup(name, this);
        groups.put(name, group);
        return group;
    }

    /** Forgets a group locally (its entries must have been moved out first); emptied groups are kept until then. */
    public void removeGroup(String name) {
        groups.remove(name);
    }

    /** Files a group renamed through RosterGroup.setName under its new name. */
    public void renameGroupMap(String oldName, String newName) {
        RosterGroup group = groups.remove(oldName);
        if (group != null)
            groups.put(newName, group);
    }

    /**
     * Adds (or updates) a roster item and waits for the server, then sends the given presence to
     * the user, or a subscription request when it is null.
     */
    public void createEntry(String user, String name, String[] groupNames, Presence presence) throws XMPPException {
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(user, name);
        if (groupNames != null) {
            for (String group : groupNames) {
                if (group != null && group.trim().length() > 0)
                    item.addGroupName(group);
            }
        }
        packet.addRosterItem(item);
        sendAndWait(packet);
        Presence request = presence != null ? presence : new Presence(Presence.Type.subscribe);
        request.setTo(user);
        connection.sendPacket(request);
    }

    /** Removes an entry from the server's roster, which also ends the subscriptions. */
    public void removeEntry(RosterEntry entry) throws XMPPException {
        if (!entries.containsKey(entry.getUser()))
            return;
        RosterPacket packet = new RosterPacket();
        packet.setType(IQ.Type.SET);
        RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
        item.setItemType(RosterPacket.ItemType.remove);
        packet.addRosterItem(item);
        sendAndWait(packet);
    }

    /** The user's most available presence, or an unavailable one when none is known. */
    public Presence getPresence(String user) {
        Map<String, Presence> resources = presenceMap.get(key(user));
        Presence best = null;
        if (resources != null) {
            for (Presence p : resources.values()) {
                if (best == null || priority(p) > priority(best)
                        || (priority(p) == priority(best) && rank(p) < rank(best)))
                    best = p;
            }
        }
        if (best == null) {
            best = new Presence(Presence.Type.unavailable);
            best.setFrom(user);
        }
        return best;
    }

    /** The user's available presences by resource. */
    public Map<String, Presence> getUserPresences(String user) {
        Map<String, Presence> resources = presenceMap.get(key(user));
        return resources == null ? new HashMap<String, Presence>() : new HashMap<String, Presence>(resources);
    }

    /** All available presences: bare JID to (resource to presence). */
    public Map<String, Map<String, Presence>> getPresenceMap() {
        return presenceMap;
    }

    private static int priority(Presence p) {
        return p.getPriority() == Integer.MIN_VALUE ? 0 : p.getPriority();
    }

    private static int rank(Presence p) {
        return (p.getMode() == null ? Presence.Mode.available : p.getMode()).ordinal();
    }

    private static String key(String user) {
        return user == null ? "" : StringUtils.parseBareAddress(user).toLowerCase();
    }

    IQ sendAndWait(IQ request) throws XMPPException {
        PacketCollector collector = connection.createPacketCollector(new PacketIDFilter(request.getPacketID()));
        IQ response;
        try {
            connection.sendPacket(request);
            response = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        } finally {
            collector.cancel();
        }
        if (response == null)
            throw new XMPPException("No response from the server.");
        if (response.getType() == IQ.Type.ERROR)
            throw new XMPPException("Roster change refused: " + response.getError(), response.getError(), null);
        return response;
    }

    void send(IQ request) {
        connection.sendPacket(request);
    }

    Collection<RosterGroup> groupsOf(RosterEntry entry) {
        List<RosterGroup> result = new ArrayList<RosterGroup>();
        for (RosterGroup group : groups.values()) {
            if (group.contains(entry))
                result.add(group);
        }
        return result;
    }

    /** A roster result (the whole roster) or push (changed items). */
    private void handleRosterPacket(RosterPacket packet) {
        if (packet.getType() == IQ.Type.SET) {
            String from = packet.getFrom();
            if (from != null && !from.equalsIgnoreCase(StringUtils.parseBareAddress(connection.getUser()))
                    && !from.equalsIgnoreCase(connection.getServiceName()))
                return; // a push from anyone but the user's own server is ignored (RFC 6121 2.1.6)
            IQ ack = new IQ() {
                public String getChildElementXML() {
                    return null;
                }
            };
            ack.setType(IQ.Type.RESULT);
            ack.setPacketID(packet.getPacketID());
            ack.setTo(from);
            connection.sendPacket(ack);
        } else if (packet.getType() != IQ.Type.RESULT) {
            return;
        }
        List<String> added = new ArrayList<String>();
        List<String> updated = new ArrayList<String>();
        List<String> deleted = new ArrayList<String>();
        Set<String> seen = new HashSet<String>();
        for (RosterPacket.Item item : packet.getRosterItems()) {
            String user = item.getUser();
            seen.add(user);
            if (item.getItemType() == RosterPacket.ItemType.remove) {
                RosterEntry gone = entries.remove(user);
                if (gone != null) {
                    for (RosterGroup group : groups.values())
                        group.removeEntryLocal(gone);
                    deleted.add(user);
                }
                continue;
            }
            RosterEntry entry = entries.get(user);
            if (entry == null) {
                entry = new RosterEntry(user, item.getName(), item.getItemType(), item.getItemStatus(), this);
                entries.put(user, entry);
                added.add(user);
            } else {
                entry.update(item.getName(), item.getItemType(), item.getItemStatus());
                updated.add(user);
            }
            // Unlike Smack 3.x, whose roster drops every group with no entries after each roster
            // packet, nothing in this method removes a group that this loop or the result sweep
            // below leaves empty.
            for (RosterGroup group : groups.values()) {
                if (!item.getGroupNames().contains(group.getName()))
                    group.removeEntryLocal(entry);
            }
            for (String name : item.getGroupNames()) {
                RosterGroup group = groups.get(name);
                if (group == null) {
                    group = new RosterGroup(name, this);
                    groups.put(name, group);
                }
                group.addEntryLocal(entry);
            }
        }
        if (packet.getType() == IQ.Type.RESULT) {
            for (RosterEntry entry : new ArrayList<RosterEntry>(entries.values())) {
                if (!seen.contains(entry.getUser())) {
                    entries.remove(entry.getUser());
                    for (RosterGroup group : groups.values())
                        group.removeEntryLocal(entry);
                    deleted.add(entry.getUser());
                }
            }
        }
        for (RosterListener listener : rosterListeners) {
            if (!added.isEmpty())
                listener.entriesAdded(added);
            if (!updated.isEmpty())
                listener.entriesUpdated(updated);
            if (!deleted.isEmpty())
                listener.entriesDeleted(deleted);
        }
    }

    private void handlePresence(Presence presence) {
        String from = presence.getFrom();
        if (from == null)
            return;
        String key = key(from);
        String resource = StringUtils.parseResource(from);
        switch (presence.getType()) {
            case available: {
                Map<String, Presence> resources = presenceMap.get(key);
                if (resources == null) {
                    resources = new ConcurrentHashMap<String, Presence>();
                    presenceMap.put(key, resources);
                }
                resources.put(resource, presence);
                firePresenceChanged(key, presence);
                break;
            }
            case unavailable: {
                Map<String, Presence> resources = presenceMap.get(key);
                if (resources != null) {
                    resources.remove(resource);
                    if (resources.isEmpty())
                        presenceMap.remove(key);
                }
                firePresenceChanged(key, presence);
                break;
            }
            case subscribe: {
                if (subscriptionMode == SubscriptionMode.manual)
                    break;
                Presence answer = new Presence(subscriptionMode == SubscriptionMode.accept_all
                        ? Presence.Type.subscribed : Presence.Type.unsubscribed);
                answer.setTo(from);
                connection.sendPacket(answer);
                break;
            }
            default:
                break;
        }
    }

    private void firePresenceChanged(String key, Presence presence) {
        if (!entries.containsKey(key))
            return;
        for (RosterListener listener : rosterListeners)
            listener.presenceChanged(presence);
    }

    private void setOfflinePresences() {
        for (String key : new ArrayList<String>(presenceMap.keySet())) {
            Map<String, Presence> resources = presenceMap.remove(key);
            if (resources == null)
                continue;
            for (String resource : resources.keySet()) {
                Presence offline = new Presence(Presence.Type.unavailable);
                offline.setFrom(resource.length() > 0 ? key + "/" + resource : key);
                firePresenceChanged(key, offline);
            }
        }
    }
}
