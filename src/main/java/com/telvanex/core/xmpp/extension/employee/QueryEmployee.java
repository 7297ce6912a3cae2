/*
 * Builds an employee query and reads its reply. The scope, deptid and ver setters write attributes
 * on the query element, and getEmployeeItems gathers the item children of the reply.
 */
package com.telvanex.core.xmpp.extension.employee;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class QueryEmployee extends Element {
    public static final String ELEMENT = "query";

    public QueryEmployee() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }

    public String getScope() {
        return getAttribute("scope");
    }

    public String getDeptId() {
        return getAttribute("deptid");
    }

    public void setScope(String scope) {
        setAttribute("scope", scope);
    }

    public void setDeptId(String deptId) {
        setAttribute("deptid", deptId);
    }

    public void setVer(String ver) {
        setAttribute("ver", ver);
    }

    public String getVer() {
        return getAttribute("ver");
    }

    //获取员工的items
    public List<EmployeeItem> getEmployeeItems() {
        List<EmployeeItem> itemList = new ArrayList<EmployeeItem>();
        // Every item child is cast to EmployeeItem, which holds only if the parser built them with
        // that type; a reply with no items gives an empty list.
        for (Node node : selectElements(EmployeeItem.ELEMENT).toArray()) {
            itemList.add((EmployeeItem) node);
        }
        return itemList;
    }

}
