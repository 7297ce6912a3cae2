/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smackx;

import org.jivesoftware.smack.XMPPConnection;

/** XHTML-IM (XEP-0071) support: here only whether it is advertised through service discovery. */
public class XHTMLManager {
    private static final String NAMESPACE = "http://jabber.org/protocol/xhtml-im";

    private XHTMLManager() {
    }

    public static void setServiceEnabled(XMPPConnection connection, boolean enabled) {
        if (enabled)
            ServiceDiscoveryManager.getInstanceFor(connection).addFeature(NAMESPACE);
        else
            ServiceDiscoveryManager.getInstanceFor(connection).removeFeature(NAMESPACE);
    }
}
