/*
 * Base Runnable for sending an attachment to a chat: it holds the file and the target chat id in
 * protected fields, and run calls straight into the subclass's sendFlie.
 */
package com.telvanex.main.manager.im.msgfiletask;

import com.telvanex.main.model.immessage.MessageFile;

public abstract class SendFileTask implements Runnable{
	protected MessageFile msgFile;
	protected String to;
	public SendFileTask(MessageFile msgFile, String chatId){
		this.msgFile = msgFile;
		this.to = chatId;
	}

	public MessageFile getMsgFile() {
		return msgFile;
	}

	public void setMsgFile(MessageFile msgFile) {
		this.msgFile = msgFile;
	}
	
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	@Override
	public void run() {
		sendFlie();
	}
	protected abstract void sendFlie();
}
