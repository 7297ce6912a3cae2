/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.packet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jivesoftware.smack.util.StringUtils;

/** A jabber:iq:roster query (RFC 6121 2): the roster, a push, or a change the client asks for. */
public class RosterPacket extends IQ {
    public static final String NAMESPACE = "jabber:iq:roster";

    private final List<Item> items = new ArrayList<Item>();

    public void addRosterItem(Item item) {
        synchronized (items) {
            items.add(item);
        }
    }

    public List<Item> getRosterItems() {
        synchronized (items) {
            return Collections.unmodifiableList(new ArrayList<Item>(items));
        }
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<query xmlns=\"" + NAMESPACE + "\">");
        for (Item item : getRosterItems())
            buf.append(item.toXML());
        return buf.append("</query>").toString();
    }

    public static class Item {
        private final String user;
        private String name;
        private ItemType itemType = null;
        private ItemStatus itemStatus = null;
        private final Set<String> groupNames = new CopyOnWriteArraySet<String>();

        public Item(String user, String name) {
            this.user = user.toLowerCase();
            this.name = name;
        }

        public String getUser() {
            return user;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ItemType getItemType() {
            return itemType;
        }

        public void setItemType(ItemType itemType) {
            this.itemType = itemType;
        }

        public ItemStatus getItemStatus() {
            return itemStatus;
        }

        public void setItemStatus(ItemStatus itemStatus) {
            this.itemStatus = itemStatus;
        }

        public Set<String> getGroupNames() {
            return Collections.unmodifiableSet(groupNames);
        }

        public void addGroupName(String groupName) {
            groupNames.add(groupName);
        }

        /** A client sends the subscription attribute only to remove an item (RFC 6121 2.1.2.5). */
        public String toXML() {
            StringBuilder buf = new StringBuilder("<item jid=\"").append(StringUtils.escapeForXML(user)).append('"');
            if (name != null)
                buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append('"');
            // Only a remove type is written as a subscription attribute and ask is never written
            // in this stub, unlike Smack 3.x, whose item writes subscription for any set type and
            // ask for any set status.
            if (itemType == ItemType.remove)
                buf.append(" subscription=\"remove\"");
            buf.append('>');
            for (String group : groupNames)
                buf.append("<group>").append(StringUtils.escapeForXML(group)).append("</group>");
            return buf.append("</item>").toString();
        }
    }

    public enum ItemType {
        none, to, from, both, remove
    }

    /** The pending state an item's ask attribute shows. */
    public static class ItemStatus {
        public static final ItemStatus SUBSCRIPTION_PENDING = new ItemStatus("subscribe");
        public static final ItemStatus UNSUBSCRIPTION_PENDING = new ItemStatus("unsubscribe");

        private final String value;

        private ItemStatus(String value) {
            this.value = value;
        }

        public static ItemStatus fromString(String value) {
            if ("subscribe".equals(value))
                return SUBSCRIPTION_PENDING;
            if ("unsubscribe".equals(value))
                return UNSUBSCRIPTION_PENDING;
            return null;
        }

        public String toString() {
            return value;
        }
    }
}
