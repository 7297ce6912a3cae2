/*
 * Reloads the chat group list from the server when a group logo changes. Unlike the group-info
 * listener, the reload runs on the calling thread.
 */
package com.telvanex.main.listener.business;

import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.Packet;

public class GroupChangeLogoListener implements BMListener {

    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        ChatGroupManager.getInstance(WeApp.get()).loadFromServer(MainService.getService());
    }
}
