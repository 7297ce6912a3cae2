/*
 * Builds or reads a rawquit element whose single attribute, groupid, has both a getter and a
 * setter.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class RawQuit extends Element {
    public static final String ELEMENT = "rawquit";

    public RawQuit() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public String getGroupId() {
        return getAttribute("groupid");
    }

    public void setGroupId(String groupId) {
        setAttribute("groupid", groupId);
    }

}
