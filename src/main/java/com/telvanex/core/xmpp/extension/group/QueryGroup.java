/*
 * Builds a querygroup element whose only settable attribute is ver.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class QueryGroup extends Element {
    public static final String ELEMENT = "querygroup";

    public QueryGroup() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public void setVer(String ver) {
        setAttribute("ver", ver);
    }
}
