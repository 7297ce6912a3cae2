/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

/** Process-wide settings: how long to wait for a reply. */
public final class SmackConfiguration {
    private static int packetReplyTimeout = 5000;

    private SmackConfiguration() {
    }

    public static int getPacketReplyTimeout() {
        return packetReplyTimeout;
    }

    public static void setPacketReplyTimeout(int timeout) {
        if (timeout <= 0)
            throw new IllegalArgumentException();
        packetReplyTimeout = timeout;
    }
}
