/*
 * On a role information push, waits ten seconds on a cached thread-pool thread. It then reloads
 * roles and then chat groups from the server, both through MainService.
 */
package com.telvanex.main.listener.business;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.Packet;

/**
 * 角色信息推送处理
 */
public class IdentifyAuthListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pool thread is held for 10 * 1000 ms, which is 10 seconds. If the sleep
                    // is interrupted, neither reload runs and only the stack trace is printed.
                    Thread.sleep(10 * 1000);
                    RoleManager.getInstance(WeApp.get()).loadFromServer(MainService.getService());
                    ChatGroupManager.getInstance(WeApp.get()).loadFromServer(MainService.getService());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
