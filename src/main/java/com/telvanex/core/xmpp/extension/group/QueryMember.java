/*
 * Builds a querygroupmember element that carries ver and groupid attributes, both set through
 * setters.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class QueryMember extends Element {
    public static final String ELEMENT = "querygroupmember";

    public QueryMember() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public void setVer(String ver) {
        setAttribute("ver", ver);
    }

    public void setGroupId(String groupId) {
        setAttribute("groupid", groupId);
    }
}
