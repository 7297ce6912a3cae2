/*
 * Builds a requestfriend element with two attributes, auth_desc and groupname. Each attribute has
 * a getter and a setter over the same attribute name.
 */
package com.telvanex.core.xmpp.extension.employee.friend;

import com.telvanex.core.xml.dom.Element;

public class RequestFriend extends Element {
    public static final String ELEMENT = "requestfriend";

    public RequestFriend() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }

    public String getAuthDesc() {
        return getAttribute("auth_desc");
    }

    public void setAuthDesc(String desc) {
        setAttribute("auth_desc", desc);
    }

    public String getGroupName() {
        return getAttribute("groupname");
    }

    public void setGroupName(String groupName) {
        setAttribute("groupname", groupName);
    }
}
