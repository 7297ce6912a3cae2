/*
 * Builds an invitegroupmember element whose groupid and employeeid attributes are written through
 * setters.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class InviteMember extends Element {
    public static final String ELEMENT = "invitegroupmember";

    public InviteMember() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public void setGroupId(String groupId) {
        setAttribute("groupid", groupId);
    }

    public void setEmployeeId(String employeeId) {
        setAttribute("employeeid", employeeId);
    }
}
