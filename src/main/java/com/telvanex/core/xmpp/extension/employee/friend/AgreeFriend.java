/*
 * Builds an agreefriend element in the employee namespace. It carries only the groupname
 * attribute, which can be read back through the matching getter.
 */
package com.telvanex.core.xmpp.extension.employee.friend;

import com.telvanex.core.xml.dom.Element;

public class AgreeFriend extends Element {
    public static final String ELEMENT = "agreefriend";

    public AgreeFriend() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }

    public String getGroupName() {
        return getAttribute("groupname");
    }

    public void setGroupName(String groupName) {
        setAttribute("groupname", groupName);
    }
}
