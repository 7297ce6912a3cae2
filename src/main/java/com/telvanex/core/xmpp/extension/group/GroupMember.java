/*
 * Reads a groupmember element carrying a ver attribute and item children. Each child is an Item
 * that describes one member's group, role, nick, note and state as attributes. getItem returns the
 * first member, and getItems returns all of them.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class GroupMember extends Element {
    public static final String ELEMENT = "groupmember";

    public GroupMember() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public String getVer() {
        return getAttribute("ver");
    }

    public Item getItem() {
        // The cast relies on the parser having built the item child as GroupMember.Item, not as a
        // GroupItem, even though both use the tag name item.
        return (Item) selectSingleElement(Item.ELEMENT);
    }

    public List<Item> getItems() {
        List<Item> list = new ArrayList<Item>();
        // All item children are returned in document order; an element with none yields an empty
        // list.
        Node[] nodes = selectElements(Item.ELEMENT).toArray();
        for (Node node : nodes) {
            list.add((Item) node);
        }
        return list;
    }

    /**
     * Holds one member entry of a group. Its get and set pairs read and write one attribute each,
     * such as employeeid or grouprole.
     */
    public static class Item extends Element {
        public static final String ELEMENT = "item";

        public Item() {
            // The tag name and namespace are set through setters rather than through a constructor
            // argument, and no xmlns attribute is written.
            setTagName(ELEMENT);
            setNamespace("http://im.fafacn.com/namespace/group");
        }

        public String getGroupId() {
            return getAttribute("groupid");
        }

        public void setGroupId(String groupId) {
            setAttribute("groupid", groupId);
        }

        public String getGroupName() {
            return getAttribute("groupname");
        }

        public void setGroupName(String groupName) {
            setAttribute("groupname", groupName);
        }

        public String getGroupRole() {
            return getAttribute("grouprole");
        }

        public void setGroupRole(String groupRole) {
            setAttribute("grouprole", groupRole);
        }

        public String getEmployeeId() {
            return getAttribute("employeeid");
        }

        public void setEmployeeId(String employeeId) {
            setAttribute("employeeid", employeeId);
        }

        public String getEmployeeNick() {
            return getAttribute("employeenick");
        }

        public void setEmployeeNick(String employeeNick) {
            setAttribute("employeenick", employeeNick);
        }

        public String getEmployeeNote() {
            return getAttribute("employeenote");
        }

        public void setEmployeeNote(String employeeNote) {
            setAttribute("employeenote", employeeNote);
        }
        public String getState() {
            return getAttribute("state");
        }

        public void setState(String state) {
            setAttribute("state", state);
        }

        @Override
        public boolean equals(Object obj) {
            // Two Items count as equal when their employeeid attributes match, even if their
            // groupid or grouprole differ.
            return this == obj || obj instanceof Item && getEmployeeId().equals(((Item) obj).getEmployeeId());
        }
    }
}
