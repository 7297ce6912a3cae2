/*
 * Builds a searchgroup element from groupid, groupname, groupclass, start and count attributes.
 * The criteria are pruned when the element is serialized.
 */
package com.telvanex.core.xmpp.extension.group;

import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;

public class SearchGroup extends Element {
    public static final String ELEMENT = "searchgroup";

    public SearchGroup() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public void setGroupId(String groupId) {
        setAttribute("groupid", groupId);
    }

    public void setGroupName(String groupName) {
        setAttribute("groupname", groupName);
    }

    public void setGroupClass(String groupClass) {
        setAttribute("groupclass", groupClass);
    }

    public void setStart(String start) {
        setAttribute("start", start);
    }

    public void setCount(String count) {
        setAttribute("count", count);
    }

    // a search by group id drops the other search criteria
    @Override
    public String toString() {
        // The attributes are removed from the element itself, not from a copy. Once this has run
        // with a groupid set, groupclass, groupname, start and count stay gone for every later use
        // of the element.
        if (!TextUtils.isEmpty(getAttribute("groupid"))) {
            removeAttribute("groupclass");
            removeAttribute("groupname");
            removeAttribute("start");
            removeAttribute("count");
        }
        return super.toString();
    }
}
