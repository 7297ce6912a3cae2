/*
 * Builds an empty rejectfriend element that carries only its namespace.
 */
package com.telvanex.core.xmpp.extension.employee.friend;

import com.telvanex.core.xml.dom.Element;

public class RejectFriend extends Element {
    public static final String ELEMENT = "rejectfriend";

    public RejectFriend() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }
}
