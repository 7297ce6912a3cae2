package com.telvanex.main.manager.im.msgfiletask.impl;

import com.telvanex.core.manager.DirManager;
import com.telvanex.main.WeApp;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.manager.im.msgfiletask.ReceiveFileTask;
import com.telvanex.main.model.immessage.MessageFile;

import java.io.File;

/**
 * 通过http进行文件接收的任务，目前只创建临时文件目录
 *
 */
public class HttpReceiveFileTask extends ReceiveFileTask{
	private int retryCount = 0;
	public HttpReceiveFileTask(MessageFile msgFile) {
		super(msgFile);
	}

	@Override
	protected void requestFile() {
		MsgFileManager.getInstance(WeApp.get());
		String fileId= msgFile.getFileId();
		DirManager.getInstance(WeApp.get()).getPath(AppManager.getInstance(WeApp.get()).getJid(), "receive");
		// The temp path is tmp/fileId. Only its parent directories are created here; no file is
		// written.
		String pathTemp = DirManager.getInstance(WeApp.get()).getPath("tmp");
		String tempfilepath = pathTemp + "/" + fileId;
		File tempFile = new File(tempfilepath);
		// mkdirs returns false without throwing when the directories already exist.
		tempFile.getParentFile().mkdirs();
	}

}
