/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.filter;

import org.jivesoftware.smack.packet.Packet;

/** Chooses which packets a listener or collector sees. */
public interface PacketFilter {
    boolean accept(Packet packet);
}
