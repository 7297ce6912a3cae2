/*
 * Represents one department entry in the dept namespace as an XML element. Each getter returns the
 * raw attribute string, so values such as empcount and noorder stay text for the caller to parse.
 */
package com.telvanex.core.xmpp.extension.dept;

import com.telvanex.core.xml.dom.Element;

public class DeptItem extends Element {
    public static final String ELEMENT = "item";

    public DeptItem() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/dept");
    }

    public String getManager() {
        return getAttribute("manager");
    }

    public String getDeptId() {
        return getAttribute("deptid");
    }

    public String getNoorder() {
        return getAttribute("noorder");
    }

    public String getDeptName() {
        return getAttribute("deptname");
    }

    public String getPid() {
        return getAttribute("pid");
    }

    public String getEmpCount() {
        return getAttribute("empcount");
    }
}
