/*
 * Represents an employee-role pairing in the employee namespace, exposing the employeeid and
 * roleid attributes as plain strings.
 */
package com.telvanex.core.xmpp.extension.employee;

import com.telvanex.core.xml.dom.Element;

public class EmployeeRoleItem extends Element {
    public static final String ELEMENT = "employeeroleitem";

    public EmployeeRoleItem() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }

    public String getEmployeeId() {
        return getAttribute("employeeid");
    }

    public String getRoleId() {
        return getAttribute("roleid");
    }
}
