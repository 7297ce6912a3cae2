/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.XMPPError;

/** A failure of an XMPP operation, with the stanza or stream error when there was one. */
public class XMPPException extends Exception {
    private XMPPError error = null;

    public XMPPException(String message) {
        super(message);
    }

    public XMPPException(String message, Throwable cause) {
        super(message, cause);
    }

    public XMPPException(String message, XMPPError error, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    public XMPPError getXMPPError() {
        return error;
    }
}
