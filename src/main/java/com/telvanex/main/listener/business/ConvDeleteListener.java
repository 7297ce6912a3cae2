/*
 * Removes a conversation whose id arrives as the raw message body. Open screens are told through a
 * broadcast first, and the conversation is then deleted from the local database.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeConvDao;

import org.jivesoftware.smack.packet.Packet;

public class ConvDeleteListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage bm) {
        String convId = bm.getBody(); // 删除会话id
        Intent intent = new Intent("com.telvanex.main.action.DEL_CONVERSATION_SUCCESS");
        // Receivers read the deleted conversation id from key_conv_id.
        intent.putExtra("key_conv_id", convId);
        WeUtils.sendBroadcast(intent);
        // 本地数据库删除
        SQLiteManager sm = SQLiteManager.getInstance(WeApp.get());
        WeConvDao.delete(sm, convId);
    }
}
