/*
 * Downloads an attachment over HTTP from the server's getfile path into a temp file, then renames
 * it onto the receive file that the manager resolves. Success and failure end the same way: the
 * task is removed from the manager, the in-memory message gets status 2 or 1, the manager is
 * notified, the result is saved through ImMessageDao and a broadcast is sent. On success an image
 * (type 0) or video (type 2) frame is loaded for the bubble. Any other type passes a null bitmap.
 */
package com.telvanex.main.manager.im.msgfiletask.impl;

import android.graphics.Bitmap;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.main.WeApp;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.manager.im.msgfiletask.ReceiveFileTask;
import com.telvanex.main.model.immessage.MessageFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 通过http进行文件接收的任务：从 /getfile/文件Id 下载到临时文件，完成后移入接收目录
 *
 */
public class HttpReceiveFileTask extends ReceiveFileTask{
	private int retryCount = 0;
	public HttpReceiveFileTask(MessageFile msgFile) {
		super(msgFile);
	}

	@Override
	protected void requestFile() {
		MsgFileManager im = MsgFileManager.getInstance(WeApp.get());
		String fileId= msgFile.getFileId();
		// The receive file is null for an id that leads out of the receive directory; nothing is
		// fetched then.
		File file = im.getReceiveFile(fileId);
		if (file == null) {
			receiveFailed(im, fileId);
			return;
		}
		String pathTemp = DirManager.getInstance(WeApp.get()).getPath("tmp");
		// The download goes to the tmp directory first, so the receive file only appears once the
		// whole body is written. A partial or failed download stays in tmp and is deleted below.
		String tempfilepath = pathTemp + "/" + fileId;
		File tempFile = new File(tempfilepath);
		tempFile.getParentFile().mkdirs();
		String url = Utils.getAbsoluteUrl(SettingsManager.getInstance(WeApp.get()).getString("KEY_SERVER"), "/getfile/" + fileId);
		if (file != null && download(url, tempFile)) {
			file.getParentFile().mkdirs();
			// renameTo returns false when the move fails. That falls through to deleting the temp
			// file and the failure path.
			if (tempFile.renameTo(file)) {
				receiveSuccess(im, fileId);
				return;
			}
		}
		tempFile.delete();
		receiveFailed(im, fileId);
	}

	private boolean download(String url, File to) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 counts as failure, and no body is read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(to);
			// The streams close even when the copy throws. The IOException then reaches the catch,
			// and the method returns false.
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// disconnect runs on every path, including the early non-200 return.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 文件接收成功后的处理：图片和视频的画面在气泡中显示
	 */
	private void receiveSuccess(MsgFileManager im, String fileId) {
		im.removeRunnable(msgFile);
		MessageFile msg = im.getMessageFile(msgFile);
		if (msg != null) {
			msg.setStatus(2);
		}
		Bitmap bitmap = null;
		if (msgFile.getType() == 0) {
			bitmap = im.loadFromDisc(fileId);
		} else if (msgFile.getType() == 2) {
			bitmap = im.loadFromDiscVideo(fileId);
		}
		im.sucess(fileId, msgFile.isSelf(), bitmap);
		ImMessageDao.saveSucessAttach(SQLiteManager.getInstance(WeApp.get()), fileId);
		im.sendBroadcastSuccess(msgFile);
	}

	private void receiveFailed(MsgFileManager im, String fileId) {
		im.removeRunnable(msgFile);
		MessageFile msg = im.getMessageFile(msgFile);
		if (msg != null) {
			msg.setStatus(1);
		}
		im.error(fileId, msgFile.isSelf());
		ImMessageDao.saveErrorAttach(SQLiteManager.getInstance(WeApp.get()), fileId);
		im.sendBroadcastError(msgFile);
	}

}
