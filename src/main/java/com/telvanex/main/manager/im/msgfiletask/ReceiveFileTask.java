/*
 * Base Runnable for fetching an attachment: run only calls requestFile, which each subclass
 * implements for its transport, working on the protected msgFile.
 */
package com.telvanex.main.manager.im.msgfiletask;

import com.telvanex.main.model.immessage.MessageFile;

public abstract class ReceiveFileTask implements Runnable{
	protected MessageFile msgFile;
	public ReceiveFileTask(MessageFile msgFile){
		this.msgFile = msgFile;
	}

	public MessageFile getMsgFile() {
		return msgFile;
	}

	public void setMsgFile(MessageFile msgFile) {
		this.msgFile = msgFile;
	}
	
	@Override
	public void run() {
		requestFile();
	}
	
	protected abstract void requestFile();
}
