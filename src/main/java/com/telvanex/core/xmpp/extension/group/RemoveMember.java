package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class RemoveMember extends Element {
    public static final String ELEMENT = "removegroupmember";

    public RemoveMember() {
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
