/*
 * Contract for handlers that act on one incoming business message and its packet.
 */
package com.telvanex.main.listener.business;

import com.telvanex.core.xmpp.extension.BusinessMessage;

import org.jivesoftware.smack.packet.Packet;

public interface BMListener {

    void process(Packet packet, BusinessMessage businessMessage);
}
