/*
 * Reads a group-invite feedback element. It exposes the groupid, employeeid and accept attributes,
 * and reads the employee name from the element's content rather than from an attribute.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

public class FeedbackInvite extends Element {
    public static final String ELEMENT = "feedbackinvite";

    public FeedbackInvite() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public String getGroupId() {
        return getAttribute("groupid");
    }

    public String getEmployeeId() {
        return getAttribute("employeeid");
    }

    public String getAccept() {
        return getAttribute("accept");
    }

    public String getEmployeeName() {
        // The name is taken from the first child node's value, and is an empty string when the
        // element has no child.
        Node node = getFirstNode();
        return node == null ? "" : node.getValue();
    }
}
