/*
 * Builds an empty deletefriend element that carries only its namespace.
 */
package com.telvanex.core.xmpp.extension.employee.friend;

import com.telvanex.core.xml.dom.Element;

public class DeleteFriend extends Element {
    public static final String ELEMENT = "deletefriend";

    public DeleteFriend() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }
}
