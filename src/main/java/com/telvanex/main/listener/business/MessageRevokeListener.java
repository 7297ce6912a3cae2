/*
 * Treats the message body as the GUID of a chat message being revoked. It broadcasts MSG_REVOKE
 * with that GUID under "key_msg_id", then deletes the matching rows from the IM message table.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;

import org.jivesoftware.smack.packet.Packet;

public class MessageRevokeListener implements BMListener {

    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        String msgId = businessMessage.getBody();
        Intent intent = new Intent("com.telvanex.main.action.MSG_REVOKE");
        intent.putExtra("key_msg_id", msgId);
        // The broadcast is sent before the rows are deleted, so receivers handle it while the
        // message is still stored.
        WeUtils.sendBroadcast(intent);
        SQLiteManager.getInstance(WeApp.get()).delete(ImMessageDao.class, "guid=?", new String[]{msgId});
    }
}
