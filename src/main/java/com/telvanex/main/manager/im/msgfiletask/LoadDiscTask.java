/*
 * Runnable that finds an attachment's bitmap, first in the file manager's memory cache and then on
 * disc, and reports the outcome back to that same manager. On disc, type 0 goes through the image
 * loader and any other type through the video loader. When a bitmap is found, the matching stored
 * message is set to status 2 and sucess gets the bitmap. When none is found, it is set to status 0
 * and error is called.
 */
package com.telvanex.main.manager.im.msgfiletask;

import android.graphics.Bitmap;

import com.telvanex.main.WeApp;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.model.immessage.MessageFile;

public class LoadDiscTask implements Runnable{
	private MessageFile msgFile;
	
	public LoadDiscTask(MessageFile msgFile){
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
		String fileId= msgFile.getFileId();
		MsgFileManager im = MsgFileManager.getInstance(WeApp.get());
		Bitmap bitmap = im.loadFromMemory(fileId);
		if(bitmap == null){
		   if(msgFile.getType() == 0){
			   bitmap = im.loadFromDisc(fileId);
		   }else{
			   bitmap = im.loadFromDiscVideo(fileId);
		   }
		}
		if(bitmap == null){
		   MessageFile msg = im.getMessageFile(msgFile);
		   if(msg != null) {
			   msg.setStatus(0);
		   }
		   im.error(fileId, msgFile.isSelf());
		}else{
		   MessageFile msg = im.getMessageFile(msgFile);
		   if(msg != null) {
			   msg.setStatus(2);
		   }
		   im.sucess(fileId, msgFile.isSelf(), bitmap);
		}
	}

}
