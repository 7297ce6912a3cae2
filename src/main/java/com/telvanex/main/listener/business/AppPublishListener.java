/*
 * Accepts business messages of its kind and ignores them, since process has an empty body.
 */
package com.telvanex.main.listener.business;

import com.telvanex.core.xmpp.extension.BusinessMessage;

import org.jivesoftware.smack.packet.Packet;

public class AppPublishListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
    }
}
