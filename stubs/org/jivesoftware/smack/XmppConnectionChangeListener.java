/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

/** Told of each newly established (connected and logged-in) connection. */
public interface XmppConnectionChangeListener {
    void newConnection(XMPPConnection connection);
}
