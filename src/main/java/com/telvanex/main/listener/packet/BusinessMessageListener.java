/*
 * Takes the business extension out of an incoming packet, drops chat messages already received,
 * records the ids of new ones and passes the packet with its extension to the business listener
 * manager.
 */
package com.telvanex.main.listener.packet;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImReceivedMessageDao;
import com.telvanex.main.manager.BMListenerManager;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class BusinessMessageListener extends WePacketListener {
    @Override
    public void process(Packet packet) {
        PacketExtension packetExtension = packet.getExtension("business", "http://im.fafacn.com/namespace/business");
        if (packetExtension instanceof BusinessMessage) {
            packet.getFrom();
            BusinessMessage bm = (BusinessMessage) packetExtension;
            SQLiteManager sqm = SQLiteManager.getInstance(WeApp.get());
            // Only Message packets are deduplicated: the id is normalised, skipped when
            // isMsgRepeat reports it, and stored before the listeners run; any other packet kind
            // goes straight to the listeners.
            if (packet instanceof Message) {
                bm.setId(WeUtils.dealRepeatMsgId(packet.getPacketID()));
                if (WeUtils.isMsgRepeat(bm.getId())) {
                    return;
                }
                sqm.save(ImReceivedMessageDao.class, bm.getId());
            }
            BMListenerManager manager = BMListenerManager.getInstance();
            manager.notifyListener(packet, bm);
        }
    }
}
