/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/** Queues the incoming packets its filter accepts until they are taken, e.g. an IQ reply. */
public class PacketCollector {
    private final XMPPConnection connection;
    private final PacketFilter filter;
    private final LinkedBlockingQueue<Packet> queue = new LinkedBlockingQueue<Packet>();
    private volatile boolean cancelled = false;

    PacketCollector(XMPPConnection connection, PacketFilter filter) {
        this.connection = connection;
        this.filter = filter;
    }

    /** Stops collecting; the connection forgets this collector. */
    public void cancel() {
        if (!cancelled) {
            cancelled = true;
            connection.removePacketCollector(this);
        }
    }

    /** The next packet, waiting at most timeout ms; null when none came. */
    public Packet nextResult(long timeout) {
        try {
            return queue.poll(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    void processPacket(Packet packet) {
        if (!cancelled && (filter == null || filter.accept(packet)))
            queue.offer(packet);
    }
}
