/*
 * Builds an outgoing department query and reads the reply. The setters write the scope, pid and
 * ver attributes on the query element, and getDeptItems collects the reply's item children as
 * DeptItem objects.
 */
package com.telvanex.core.xmpp.extension.dept;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.List;

public class QueryDept extends Element {
    public static final String ELEMENT = "query";

    public QueryDept() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/dept");
    }

    public String getScope() {
        return getAttribute("scope");
    }

    public void setScope(String scope) {
        setAttribute("scope", scope);
    }

    // the department id is sent as the parent id of the queried departments
    public void setDeptid(String deptid) {
        setAttribute("pid", deptid);
    }

    /**
     * Reads the deptid attribute, which setDeptid never writes, so a value passed to setDeptid
     * does not come back here.
     */
    public String getDeptid() {
        return getAttribute("deptid");
    }

    public void setVer(String ver) {
        setAttribute("ver", ver);
    }

    public String getVer() {
        return getAttribute("ver");
    }

    //获取部门的items
    public List<DeptItem> getDeptItems() {
        List<DeptItem> accessitems = new ArrayList<DeptItem>();
        // Each child named item is cast to DeptItem, so the parser must have built those children
        // as DeptItem objects or a ClassCastException follows; a reply without items gives an
        // empty list.
        for (Node node : selectElements("item").toArray()) {
            accessitems.add((DeptItem) node);
        }
        return accessitems;
    }

}
