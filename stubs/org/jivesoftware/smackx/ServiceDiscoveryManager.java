/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smackx;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.packet.DiscoverInfo;

/**
 * Service discovery (XEP-0030) for one connection: answers disco#info requests with this
 * client's identity and the features it advertises.
 */
public class ServiceDiscoveryManager {
    private static final Map<XMPPConnection, ServiceDiscoveryManager> instances = new ConcurrentHashMap<XMPPConnection, ServiceDiscoveryManager>();
    private static String identityName = "Smack";
    private static String identityType = "pc";

    private final XMPPConnection connection;
    private final List<String> features = new CopyOnWriteArrayList<String>();
    private final PacketListener infoListener = new PacketListener() {
        public void processPacket(Packet packet) {
            DiscoverInfo request = (DiscoverInfo) packet;
            if (request.getType() != IQ.Type.GET)
                return;
            DiscoverInfo response = new DiscoverInfo();
            response.setType(IQ.Type.RESULT);
            response.setTo(request.getFrom());
            response.setPacketID(request.getPacketID());
            response.setNode(request.getNode());
            // A request naming a node gets an empty result here; Smack 3.x answers from the node's
            // registered information provider, or with an item-not-found error when there is none.
            if (request.getNode() == null) {
                response.addIdentity("client", identityName, identityType);
                for (String feature : features)
                    response.addFeature(feature);
            }
            connection.sendPacket(response);
        }
    };

    private ServiceDiscoveryManager(XMPPConnection connection) {
        this.connection = connection;
        // Smack 3.x also advertises disco#items and answers items requests; this stub handles
        // disco#info only.
        features.add(DiscoverInfo.NAMESPACE);
        connection.addPacketListener(infoListener, new PacketTypeFilter(DiscoverInfo.class));
    }

    public static void setIdentityName(String name) {
        identityName = name;
    }

    public static void setIdentityType(String type) {
        identityType = type;
    }

    public static synchronized ServiceDiscoveryManager getInstanceFor(XMPPConnection connection) {
        ServiceDiscoveryManager manager = instances.get(connection);
        if (manager == null) {
            manager = new ServiceDiscoveryManager(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    /** Drops the manager of a connection that is being closed. */
    public static synchronized void removeForInstances(XMPPConnection connection) {
        ServiceDiscoveryManager manager = instances.remove(connection);
        if (manager != null)
            connection.removePacketListener(manager.infoListener);
    }

    public void addFeature(String feature) {
        if (!features.contains(feature))
            features.add(feature);
    }

    public void removeFeature(String feature) {
        features.remove(feature);
    }
}
