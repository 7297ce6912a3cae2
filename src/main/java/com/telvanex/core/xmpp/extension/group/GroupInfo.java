/*
 * Reads a groupinfo element carrying a ver attribute and one or more item children. getItem
 * returns the first item child, and getItems returns all of them as GroupItem objects.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends Element {
    public static final String ELEMENT = "groupinfo";

    public GroupInfo() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public String getVer() {
        return getAttribute("ver");
    }

    public GroupItem getItem() {
        return (GroupItem) selectSingleElement(GroupItem.ELEMENT);
    }

    public List<GroupItem> getItems() {
        List<GroupItem> list = new ArrayList<GroupItem>();
        // Each item child is cast to GroupItem, which relies on the parser having built them with
        // that type; no children gives an empty list.
        Node[] nodes = selectElements(GroupItem.ELEMENT).toArray();
        for (Node node : nodes) {
            list.add((GroupItem) node);
        }
        return list;
    }
}
