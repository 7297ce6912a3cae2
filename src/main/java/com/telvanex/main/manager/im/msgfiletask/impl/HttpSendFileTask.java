/*
 * Uploads an attachment from the current account's receive directory through the app's REST
 * client, and treats return code "0000" as success. Either outcome removes the task from the
 * manager, sets the in-memory message to status 2 or 1, notifies the manager, records the result
 * through ImMessageDao and broadcasts it. In both cases the file is then offered, by stream
 * initiation, to every sender the manager lists under that file id.
 */
package com.telvanex.main.manager.im.msgfiletask.impl;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.main.WeApp;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.manager.im.msgfiletask.SendFileTask;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.service.MainService;

import java.io.File;
import java.util.ArrayList;

/**
 * 通过http进行文件发送的任务：把接收目录下的文件上传到 /interface/fileupload
 *
 */
public class HttpSendFileTask extends SendFileTask{
	private int retryCount = 0;
	public HttpSendFileTask(MessageFile msgFile, String to) {
		super(msgFile, to);
	}
	
	@Override
	protected void sendFlie() {
		MsgFileManager im = MsgFileManager.getInstance(WeApp.get());
		String fileId = msgFile.getFileId();
		String pathRecv = DirManager.getInstance(WeApp.get()).getPath(AppManager.getInstance(WeApp.get()).getJid(), "receive");
		// Runs on the task's pool thread, as do the offers to those who asked for the file.
		DsResult result = DaggerApp.getComponent().getRestClient().upload(new DsParam.Factory(new File(pathRecv, fileId)).create());
		if ("0000".equals(result.getReturnCode())) {
			sendSuccess(im, fileId);
		} else {
			sendFailed(im, fileId);
		}
	}
	
	/**
	 * 
	 * 文件发送成功后的处理
	 */
	private void sendSuccess(MsgFileManager im, String fileId){
		im.removeRunnable(msgFile);
		MessageFile msg = im.getMessageFile(msgFile);
		if(msg != null) {
			msg.setStatus(2);
		}
		// Null is passed as the bitmap, so nothing is loaded for display after an upload.
		im.sucess(fileId, msgFile.isSelf(), null);
		ImMessageDao.saveSucessAttach(SQLiteManager.getInstance(WeApp.get()), fileId);
		im.sendBroadcastSuccess(msgFile);
		ArrayList<String> froms = im.getSendFiles(fileId);
		// A null list means there is no one to offer the file to.
		if(froms != null){
			for(String from:froms){
				im.sendStreamInitiation(fileId, msgFile.getFileLength(), from, MainService.getService());
			}
		}
	}
	
	 
	private void sendFailed(MsgFileManager im, String fileId){
		im.removeRunnable(msgFile);
		MessageFile msg = im.getMessageFile(msgFile);
		if(msg != null) {
			msg.setStatus(1);
		}
		im.error(fileId, msgFile.isSelf());
		ImMessageDao.saveErrorAttach(SQLiteManager.getInstance(WeApp.get()), fileId);
		// The progress counters are zeroed so that the next attempt's progress starts from nothing
		// rather than from the failed attempt's figures.
		msgFile.setCurrentProgress(0.0);
		msgFile.setLastProgress(0);
		msgFile.setmBytesTransmitted(0L);
		im.sendBroadcastError(msgFile);
		ArrayList<String> froms = im.getSendFiles(fileId);
		if(froms != null){
			for(String from:froms){
				im.sendStreamInitiation(fileId, msgFile.getFileLength(), from, MainService.getService());
			}
		}
	}
	

}
