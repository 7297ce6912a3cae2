/*
 * Sends a packet and waits up to Smack's packet reply timeout for a reply with the same packet ID.
 * When a reply arrives, its XML is appended as one line to the file at filePath. The receiver then
 * gets a new empty Packet. It gets null instead on timeout, when Utils.hasSDCard() is false, or on
 * any exception.
 */
package com.telvanex.core.xmpp;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;

import android.os.RemoteException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Packet;

final class SendPacketInFileTask implements Runnable {
	final XmppManager manager;
	final String filePath;
	final Packet packet;
	final IPacketReceiver receiver;
	
	SendPacketInFileTask(XmppManager manager, String filePath, Packet packet, IPacketReceiver receiver){
		this.manager = manager;
		this.filePath = filePath;
		this.packet = packet;
		this.receiver = receiver;
	}

	public final void run() {
		FileWriter fw = null;
		BufferedWriter bw = null;
		File file = new File(filePath);
		PacketCollector collector = null;
		try {
			// The collector is created before sending, so a reply that arrives right after
			// sendPacket is not missed.
			collector = manager.connection.createPacketCollector(new PacketIDFilter(packet.getPacketID()));
			manager.connection.sendPacket(packet);
			Packet result = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			collector.cancel();
			if(result!=null && Utils.hasSDCard()){
				// Passing true opens the file in append mode, so each reply adds one line after
				// the earlier contents.
				fw = new FileWriter(file, true);
				bw = new BufferedWriter(fw);
				bw.write(result.toXML());
				bw.newLine();
				bw.flush();
				receiver.onRecivePacket(new Packet());
			}else{
				receiver.onRecivePacket(null);
			}
		} catch (Exception e) {
			LogHelper.e(XmppManager.TAG, "sendPacketInFile Exception", e);
			try {
				receiver.onRecivePacket(null);
			} catch (RemoteException re) {
				LogHelper.e(XmppManager.TAG, "sendPacketInFile Exception", re);
			}
		} finally{
			// Cancelling again here covers exceptions thrown before the cancel call in the try
			// block.
			if(collector != null) collector.cancel();
			try {
				if(bw != null) bw.close();
				if(fw != null) fw.close();
			} catch (IOException ee) {
				ee.printStackTrace();
			}
		}
	}
}
