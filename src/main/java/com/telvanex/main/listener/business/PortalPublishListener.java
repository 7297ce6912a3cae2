/*
 * Handles this business message type by doing nothing: process ignores both the packet and the
 * message.
 */
package com.telvanex.main.listener.business;

import com.telvanex.core.xmpp.extension.BusinessMessage;

import org.jivesoftware.smack.packet.Packet;

public class PortalPublishListener implements BMListener {

    @Override
    public void process(Packet packet, BusinessMessage bm) {
    }

}
