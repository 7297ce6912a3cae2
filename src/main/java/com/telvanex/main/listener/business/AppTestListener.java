/*
 * Opens the debug screen and passes the message body to it as the config address extra.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.DebugActivity;

import org.jivesoftware.smack.packet.Packet;

public class AppTestListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage bm) {
        Intent intent = new Intent(WeApp.get(), DebugActivity.class);
        // NEW_TASK is required to start an activity from the application context; CLEAR_TOP clears
        // activities stacked above an existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_config_addr", bm.getBody());
        WeApp.get().startActivity(intent);
    }
}
