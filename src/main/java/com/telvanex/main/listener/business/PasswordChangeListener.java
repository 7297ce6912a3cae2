/*
 * Forwards a password-change business message as a PASSWORD_CHANGE broadcast with no extras,
 * ignoring the packet and the message body.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.common.WeUtils;

import org.jivesoftware.smack.packet.Packet;

public class PasswordChangeListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        WeUtils.sendBroadcast(new Intent("com.telvanex.action.PASSWORD_CHANGE"));
    }
}
