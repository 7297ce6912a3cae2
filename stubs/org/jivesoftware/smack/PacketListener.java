/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.Packet;

/** Receives the packets its filter lets through. */
public interface PacketListener {
    void processPacket(Packet packet);
}
