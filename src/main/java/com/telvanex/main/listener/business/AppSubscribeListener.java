/*
 * Tells open screens that app-center subscriptions changed whenever a business message reaches
 * this handler.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.common.WeUtils;

import org.jivesoftware.smack.packet.Packet;

public class AppSubscribeListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        // Both branches send the same action, so every message yields one broadcast whatever its
        // caption.
        if("appcenter_p_subscribed".equals(businessMessage.getCaption())){
            WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_APPCENTER_SUBSCRIB_CHANGE"));
        }else{
            WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_APPCENTER_SUBSCRIB_CHANGE"));
        }
    }
}
