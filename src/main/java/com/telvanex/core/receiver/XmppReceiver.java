/*
 * Receives broadcasts that carry a Smack Packet as a parcelable extra keyed by the Packet class
 * name. It hands any packet it finds to the shared PacketListenerManager instance, which notifies
 * the registered listeners; a broadcast without that extra is ignored.
 */
package com.telvanex.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telvanex.core.manager.PacketListenerManager;

import org.jivesoftware.smack.packet.Packet;

public class XmppReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Packet packet = (Packet) intent.getParcelableExtra(Packet.class.getName());
        if (packet != null)
            PacketListenerManager.getInstance().notifyListener(packet);
    }
}
