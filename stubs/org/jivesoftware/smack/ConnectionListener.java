/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

/** Told when a connection closes, normally or on an error. */
public interface ConnectionListener {
    void connectionClosed();

    void connectionClosedOnError(Exception e);

    void reconnectingIn(int seconds);

    void reconnectionSuccessful();

    void reconnectionFailed(Exception e);
}
