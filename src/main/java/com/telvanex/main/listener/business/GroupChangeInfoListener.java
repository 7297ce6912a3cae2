/*
 * Reloads the chat group list from the server when a group's info changes, ignoring the packet and
 * message contents. The reload runs on a cached thread-pool thread, so process returns without
 * waiting for the network.
 */
package com.telvanex.main.listener.business;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.Packet;

public class GroupChangeInfoListener implements BMListener {

    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        // 在后台线程中重新从服务器加载群组
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                ChatGroupManager.getInstance(WeApp.get()).loadFromServer(MainService.getService());
            }
        });
    }
}
