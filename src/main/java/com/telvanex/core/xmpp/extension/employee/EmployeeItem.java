/*
 * Represents one employee entry in the employee namespace. Its getters return the deptid,
 * employeeid, employeename and loginname attributes unchanged, as strings.
 */
package com.telvanex.core.xmpp.extension.employee;

import com.telvanex.core.xml.dom.Element;

public class EmployeeItem extends Element {
    public static final String ELEMENT = "item";

    public EmployeeItem() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }

    public String getDeptId() {
        return getAttribute("deptid");
    }

    public String getEmployeeId() {
        return getAttribute("employeeid");
    }

    public String getEmployeeName() {
        return getAttribute("employeename");
    }

    public String getLoginName() {
        return getAttribute("loginname");
    }
}
