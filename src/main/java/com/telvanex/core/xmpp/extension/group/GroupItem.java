/*
 * Represents one group entry as an item element whose settings are held in attributes, each read
 * and written by a get and set pair over the same attribute name. getGroupManagerList splits the
 * managers attribute into separate ids. Equality and hashing both depend on the groupid alone, and
 * the nested comparator orders items by the numeric value of that id.
 */
package com.telvanex.core.xmpp.extension.group;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GroupItem extends Element {
    public static final String ELEMENT = "item";

    public GroupItem() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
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

    public String getGroupPost() {
        return getAttribute("grouppost");
    }

    public void setGroupPost(String groupPost) {
        setAttribute("grouppost", groupPost);
    }

    public String getGroupClass() {
        return getAttribute("groupclass");
    }

    public void setGroupClass(String groupClass) {
        setAttribute("groupclass", groupClass);
    }

    public String getGroupLogo() {
        return getAttribute("logo");
    }

    public void setGroupLogo(String groupLogo) {
        setAttribute("logo", groupLogo);
    }

    public String getGroupNumber() {
        return getAttribute("number");
    }

    public void setGroupNumber(String groupNumber) {
        setAttribute("number", groupNumber);
    }

    public void setGroupManagers(String groupManagers) {
        setAttribute("managers", groupManagers);
    }

    public String getGroupManagers() {
        return getAttribute("managers");
    }

    // the managers attribute holds ids that each end in ".com", written one after another
    public List<String> getGroupManagerList() {
        List<String> managerList = new ArrayList<String>();
        // An empty or missing managers attribute skips the split and returns an empty list.
        String groupManagers = getAttribute("managers");
        if (!TextUtils.isEmpty(groupManagers)) {
            String[] managers = groupManagers.split("\\.com");
            for (int i = 0; i < managers.length; i++) {
                managerList.add(String.format("%s%s", managers[i], ".com"));
            }
        }
        return managerList;

    }

    public String getCreator() {
        return getAttribute("creator");
    }

    public void setCreator(String creator) {
        setAttribute("creator", creator);
    }

    public String getGroupDesc() {
        return getAttribute("groupdesc");
    }

    public void setGroupDesc(String desc) {
        setAttribute("groupdesc", desc);
    }

    public void setStart(String start) {
        setAttribute("isstart", start);
    }

    public String getStart() {
        return getAttribute("isstart");
    }

    public void setGroupMaxNumber(String maxNumber) {
        setAttribute("max_number", maxNumber);
    }

    public String getGroupMaxNumber() {
        return getAttribute("max_number");
    }

    public String getAddMemberMethod() {
        return getAttribute("add_member_method");
    }

    public void setAddMemberMethod(String method) {
        setAttribute("add_member_method", method);
    }

    @Override
    public boolean equals(Object obj) {
        boolean isSame = this == obj;
        if (!isSame) {
            if (obj instanceof GroupItem) {
                GroupItem groupItem = (GroupItem) obj;
                // Two distinct items count as equal only when both have a non-empty groupid and
                // the two ids match. Items without an id are equal only to themselves.
                isSame = !TextUtils.isEmpty(getGroupId())
                        && !TextUtils.isEmpty(groupItem.getGroupId())
                        && getGroupId().equals(groupItem.getGroupId());
            }
        }
        return isSame;
    }

    @Override
    public int hashCode() {
        String groupId = getGroupId();
        // This matches equals. An item without a groupid hashes by identity, so it lands in its
        // own bucket, while items that share a groupid share a hash.
        return TextUtils.isEmpty(groupId) ? System.identityHashCode(this) : groupId.hashCode();
    }

    // sorts by numeric group id, highest first
    public static class ComparatorGroupItem<T extends GroupItem> implements Comparator<T> {

        @Override
        public int compare(GroupItem lhs, GroupItem rhs) {
            // Both ids are parsed with Integer.valueOf, so a null or non-numeric groupid throws
            // NumberFormatException. The comparison is numeric, which puts "12" before "7", the
            // reverse of the text order of those two strings.
            Integer otherGroupTime = Integer.valueOf(rhs.getGroupId());
            Integer groupTime = Integer.valueOf(lhs.getGroupId());
            return otherGroupTime.compareTo(groupTime);
        }
    }
}
