/*
 * Wraps a container element whose employeeroleitem children are returned as a list of
 * EmployeeRoleItem objects.
 */
package com.telvanex.core.xmpp.extension.employee;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class QueryEmployeeRole extends Element {
    public static final String ELEMENT = "queryemployeerole";

    public QueryEmployeeRole() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }

    public List<EmployeeRoleItem> getEmployeeRoleItems() {
        List<EmployeeRoleItem> itemList = new ArrayList<EmployeeRoleItem>();
        // The cast relies on the parser having created these children as EmployeeRoleItem; an
        // element with no such children yields an empty list.
        for (Node node : selectElements(EmployeeRoleItem.ELEMENT).toArray()) {
            itemList.add((EmployeeRoleItem) node);
        }
        return itemList;
    }

}
