/*
 * Base for the packet listeners. The final processPacket moves every packet off Smack's delivery
 * thread onto a cached thread pool and calls process there. Packets can therefore be handled
 * concurrently and out of arrival order. When no login settings are present, the packet is logged
 * and dropped instead of processed.
 */
package com.telvanex.main.listener.packet;

import android.util.Log;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.main.manager.AppManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

public abstract class WePacketListener implements PacketListener {

	@Override
	public final void processPacket(final Packet packet) {
		ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                // Packets arriving before the login settings exist are discarded, not queued, so
                // those events are lost.
                if(AppManager.getLoginSettings() == null) {
                    Log.i("LoginHelper", "call LoginHelper.restoreInstanceState");
                } else {
                    process(packet);
                }
            }
        });
	}
	
	/**
	 * Subclasses implement process, which always runs on a pool thread and only after login
	 * settings are available.
	 */
	public abstract void process(Packet packet);

}
