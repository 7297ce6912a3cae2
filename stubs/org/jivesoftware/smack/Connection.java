/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

/** Base of XMPP connections; DEBUG_ENABLED logs every stanza sent and received. */
public abstract class Connection {
    public static boolean DEBUG_ENABLED = false;
}
