/*
 * A query element asking for a media server, with every field stored as an attribute.
 */
package com.telvanex.core.xmpp.extension;

import com.telvanex.core.xml.dom.Element;

/**
 * Media server query in the offlinefile namespace; every field is an attribute.
 */
public class QueryMediaServer extends Element {
    public static final String ELEMENT = "querymediaserver";

    public QueryMediaServer() {
        super(ELEMENT);
        // This literal must match NS_OFFLINEFILE in ElementFactory, under which the class is
        // registered, for parsed replies to map to it.
        setAttribute("xmlns", "http://im.fafacn.com/namespace/offlinefile");
    }

    public void setType(String type) {
        setAttribute("type", type);
    }

    public String getGroupid() {
        return getAttribute("groupid");
    }

    public void setGroupid(String groupid) {
        setAttribute("groupid", groupid);
    }

    public String getServer() {
        return getAttribute("server");
    }

    public void setServer(String server) {
        setAttribute("server", server);
    }

    public String getPort() {
        return getAttribute("port");
    }

    public void setPort(String port) {
        setAttribute("port", port);
    }
}
