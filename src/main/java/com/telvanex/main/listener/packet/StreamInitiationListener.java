/*
 * Handles stream-initiation IQs for file transfer. A GET works on the sending side, with file
 * records flagged true: it answers a peer's request for a file this user offered. A SET works on
 * the receiving side, with records flagged false: it starts downloading an offered file. Both act
 * only when the file element's auto attribute is "auto". They share MsgFileManager state: file
 * records by name, the map of requested send files, and the transfer tasks running per file.
 */
package com.telvanex.main.listener.packet;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.file.File;
import com.telvanex.core.xmpp.extension.file.StreamInitiation;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.MsgFileManager;
import com.telvanex.main.manager.im.msgfiletask.impl.RequestFileTask;
import com.telvanex.main.model.immessage.MessageFile;
import com.telvanex.main.service.MainService;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;

public class StreamInitiationListener extends WePacketListener {

	@Override
	public void process(Packet packet) {
		if(packet instanceof StreamInitiation) {
			onXmppConnSIIQ((StreamInitiation)packet);
		}
	}
	
	private void onXmppConnSIIQ(StreamInitiation siiq) {
		// IQ types other than GET and SET are ignored.
		if(siiq.getType().equals(IQ.Type.GET)) {
			onXmppConnSIIQ_GET(siiq);
		} else if(siiq.getType().equals(IQ.Type.SET)){
			onXmppConnSIIQ_SET(siiq);
		}
	}
	
	private void onXmppConnSIIQ_GET(StreamInitiation siiq) {
		// Every exception, including an interrupt during the sleep below, is caught and only
		// printed, so a failure sends no reply.
		try {
			File sifile = (File) siiq.getFile();
			if (sifile != null) {
				if ("auto".equals(sifile.getAuto())){
					MsgFileManager imf = MsgFileManager.getInstance(WeApp.get());
					MessageFile mf = imf.getMessageFile(sifile.getName(), true);
					if (mf == null) {
						mf = new MessageFile(sifile.getName(), true);
					}
					mf.setType(WeUtils.getImMsgFileType(sifile.getName()));
					// The length comes from the manager's own record of the file, not from the
					// size in the request.
					mf.setFileLength(imf.getFileLength(sifile.getName()));
					imf.addMessageFile(mf);
					// On a repeat request the code waits while a task for this file is running,
					// polling every 200 ms for at most 10 minutes (10 × 60 × 1000 = 600000 ms). On
					// timeout it returns without answering; otherwise it replies with a stream
					// initiation.
					if (imf.containsSendFile(sifile.getName())){
						Date dtLast = new Date();
						while(imf.containsRunnable(mf)) {
							if (dtLast.getTime() + 10 * 60 * 1000 > new Date().getTime()) {
								Thread.sleep(200);
							} else {
								return;
							}
						}
						imf.sendStreamInitiation(sifile.getName(), sifile.getSize(), siiq.getFrom(), MainService.getService());
						return;
					}
					else{
						// On the first request the requester's full address is recorded, so the
						// next request for this name takes the branch above.
						imf.putSendFiles(sifile.getName(), siiq.getFrom());														
					}
					if (!imf.containsRunnable(mf)){
						// 查询是否已经被接收文件
						String res = ImMessageDao.queryAttachs(SQLiteManager.getInstance(WeApp.get()),StringUtils.parseBareAddress(siiq.getFrom()), mf.getFileId());
						// indexOf is a substring test, so the id matches anywhere inside the
						// returned text.
						if (res.indexOf(mf.getFileId())!=-1){
							// 文件已经被发送
							imf.sendStreamInitiation(sifile.getName(), sifile.getSize(), siiq.getFrom(), MainService.getService());							
						}
						else{
							imf.sendFile(mf, StringUtils.parseBareAddress(siiq.getFrom()));						
						}
					}
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void onXmppConnSIIQ_SET(StreamInitiation siiq) {
		// The bare address is used for the own-account check below.
		String bareId = StringUtils.parseBareAddress(siiq.getFrom());
		SQLiteManager sqm = SQLiteManager.getInstance(WeApp.get());
		sqm.querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{bareId});
		File file = (File)siiq.getFile();
		if(file!=null) {
			if("auto".equals(file.getAuto())) {
				// Offers from the user's own account, such as another resource of it, are ignored.
				if(bareId.equals(AppManager.getInstance(WeApp.get()).getBareAddress())) {
					return;
				}
				MsgFileManager imf = MsgFileManager.getInstance(WeApp.get());
				MessageFile mf = imf.getMessageFile(file.getName(), false);
				if(mf==null) {
					mf = new MessageFile(file.getName(), false);
				}
				mf.setType(WeUtils.getImMsgFileType(file.getName()));
				// The receiving side takes its length from the size announced in the offer.
				mf.setFileLength(file.getSize());
				imf.addMessageFile(mf);
				// && binds tighter than ||, so receiving starts when no task exists for this file
				// or when the existing task is a RequestFileTask. Any other running task is left
				// alone.
				if(imf.containsRunnable(mf) && imf.getRunnable(mf) instanceof RequestFileTask
						|| !imf.containsRunnable(mf)) {
					imf.receiveFile(mf);
					// Progress is reported as 0 as soon as receiving starts.
					imf.refreshProgress(mf.getFileId(), mf.isSelf(), 0);
				}
			}
		}
	}
	
}
