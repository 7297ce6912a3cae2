/*
 * Asks a peer for an attachment by sending a stream-initiation GET for the file id through the
 * main service, with auto, ranged and a random session id, and then waits for the reply. The
 * fallback imf.receiveFile runs when the manager still holds this task as the file's runnable and
 * one of three things happens: the reply is missing, the reply carries an error, or the send
 * throws RemoteException. Nothing is sent when the main service is absent.
 */
package com.telvanex.main.manager.im.msgfiletask.impl;

import android.os.RemoteException;

import com.telvanex.core.log.LogHelper;
import com.telvanex.core.xmpp.extension.file.File;
import com.telvanex.core.xmpp.extension.file.StreamInitiation;
import com.telvanex.main.WeApp;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.service.MainService;

import java.util.Random;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

/**
 * 通过SIIQ进行文件接收的相应服务
 *
 */
 public class RequestFileTask implements Runnable{
	private MessageFile msgFile;
	private String from;

	public RequestFileTask(MessageFile msgFile, String from) {
		this.msgFile = msgFile;
		this.from = from;
	}

	public MessageFile getMsgFile() {
		return msgFile;
	}

	public void setMsgFile(MessageFile msgFile) {
		this.msgFile = msgFile;
	}

	@Override
	public void run() {
		requestRecveFile(msgFile, from);
	}
	
	public void requestRecveFile(MessageFile mf, String from) {
		LogHelper.d("接收文件_发送请求SIIQ=", System.currentTimeMillis()+"");
		MsgFileManager imf = MsgFileManager.getInstance(WeApp.get());
		StreamInitiation si = new StreamInitiation();
		si.setTo(from);
		si.setType(IQ.Type.GET);
		File file = new File(mf.getFileId(), 0L);
		file.setAuto("auto");
		file.setRanged(true);
		file.setRange(new org.jivesoftware.smackx.packet.StreamInitiation.Range());
		si.setFile(file);
		// The session id is a random int, so it can be negative.
		si.setSesssionID(String.valueOf(new Random().nextInt()));
		if(MainService.getService() != null){
			try {
				Packet packet = MainService.getService().sendPacketWithResult(si);
				if(packet == null || packet.getError() != null) {
					LogHelper.d("接收文件_发送请求SIIQ失败=", System.currentTimeMillis()+"");
					// The instanceof check makes the fallback run only while a RequestFileTask is
					// still the registered runnable for this file, not after another task has
					// replaced it.
					if(imf.containsRunnable(msgFile) && imf.getRunnable(msgFile) instanceof RequestFileTask){
						imf.receiveFile(mf);
					}
				}
			}
			catch (RemoteException e) {
				e.printStackTrace();
				if(imf.containsRunnable(msgFile) && imf.getRunnable(msgFile) instanceof RequestFileTask){
					imf.receiveFile(mf);
				}
			}
		}
	}
}
