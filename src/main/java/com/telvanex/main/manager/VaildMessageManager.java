/*
 * Turns an incoming friend request into a stored validation message with accept and reject
 * buttons, plus a popup counter. receiveFriendRequest packs the requester's StaffFull into a
 * Bundle for builderReceiveAddfriend. That method runs the work on a background thread created in
 * the static initializer. A request from an unseen sender creates a new message. A repeat request
 * acts only when its stored flag is 2, re-dating the row and resetting the flag to 0. Either
 * action broadcasts a change and bumps the single validation popup through builderPopup.
 */
package com.telvanex.main.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.data.dao.msgcenter.ValidMessageDao;
import com.telvanex.main.listener.ICallBackListener;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.ValidButton;
import com.telvanex.main.model.ValidMessage;
import com.telvanex.main.model.commandreceiver.ReceiveAddfriendNeutralReceiver;
import com.telvanex.main.model.commandreceiver.ReceiveAddfriendPositiveReceiver;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.ValidMessagePopup;
import com.telvanex.main.model.sns.StaffFull;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.jivesoftware.smack.util.StringUtils;

public class VaildMessageManager {

	/**
	 * Bound to the looper of the thread started in the static block, so requests are handled one
	 * at a time in posting order.
	 */
	private static Handler mHandler;
	
	/**
	 * @param args 参数说明：StaffFull，好友请求方信息，Parcelable
	 */
	public static void builderReceiveAddfriend(final Context context, final Bundle args, final ICallBackListener listener) {
		// Every call goes through this one thread, so the lookup and save below for one sender
		// cannot interleave with another request's.
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				String inner = context.getResources().getString(R.string.txt_friend_home);
				String outer = context.getResources().getString(R.string.txt_friend_partner);

				// The Bundle must hold the StaffFull under its class name, which is how
				// receiveFriendRequest stores it.
				StaffFull staff = args.getParcelable(StaffFull.class.getName());
				String bareId = StringUtils.parseBareAddress(staff.getFafaJid());
				String guid = UUID.randomUUID().toString();
				String groupName = inner;
				String title = "好友验证";
				String content = context.getString(R.string.txt_receive_add_friend, staff.getNickName());
				String popupContent = content;
				String remarkName = staff.getNickName();
				String ename = staff.getEshortname();
				
				// When the enterprise part of the requester's jid differs from the current user's,
				// the friend goes to the partner group instead of the home group.
				if(!StringUtils.parseEno(staff.getFafaJid()).equals(StringUtils.parseEno(AppManager.getInstance(WeApp.get()).getJid()))) {
					groupName = outer;
				}
				
				SQLiteManager mSQLiteManager = SQLiteManager.getInstance(context);
				// Lookup is keyed by bare address, so each sender has one row.
				ValidMessage dbValid = (ValidMessage) mSQLiteManager.querySingle(ValidMessageDao.class, "from_id=?", new String[]{bareId});
				if(dbValid == null) {
					ValidMessage vm = new ValidMessage(guid);
					vm.setFrom(bareId);
					vm.setTitle(title);
					vm.setContent(content);
					vm.setSendDate(new Date());
					vm.setFlag(0L);
					
					List<ValidButton> vbs = new ArrayList<ValidButton>();
					// Both buttons share the message guid. The accept receiver carries the full
					// jid, bare id, nickname as remark name, group and enterprise short name. The
					// reject receiver needs only the bare address.
					ValidButton vlPositive = new ValidButton(guid, "同意", 1);
					vlPositive.setReceiver(new ReceiveAddfriendPositiveReceiver(staff.getFafaJid(), bareId, remarkName, groupName, ename));
					ValidButton vlNeutral = new ValidButton(guid, "拒绝", 0);
					ReceiveAddfriendNeutralReceiver ranr = new ReceiveAddfriendNeutralReceiver();
					ranr.setBareAddr(bareId);
					vlNeutral.setReceiver(ranr);
					
					vbs.add(vlPositive);
					vbs.add(vlNeutral);
					vm.setVaildButtons(vbs);
					
					mSQLiteManager.save(ValidMessageDao.class, vm);
					
					Intent intent = new Intent("com.telvanex.main.action.VAILD_MESSAGE_CHANGE");
					intent.putExtra(ValidMessage.class.getName(), vm);
					context.sendBroadcast(intent);
					
					builderPopup(context, popupContent);
				}else{
					// A stored row with any flag other than 2 is left untouched, with no broadcast
					// and no popup.
					if(dbValid.getFlag() == 2L) {
						dbValid.setSendDate(new Date());
						dbValid.setFlag(0L);
						mSQLiteManager.update(ValidMessageDao.class, dbValid);
						
						Intent intent = new Intent("com.telvanex.main.action.VAILD_MESSAGE_CHANGE");
						intent.putExtra(ValidMessage.class.getName(), dbValid);
						context.sendBroadcast(intent);
						
						builderPopup(context, popupContent);
					}
				}
				// Runs after either branch, whether or not anything was saved.
				if(listener != null) {
					listener.onFinish();
				}
			}
		});
	}

	static {
		// The thread starts once, when the class loads.
		HandlerThread ht = new HandlerThread("VaildMessageManager");
		ht.start();
		mHandler = new Handler(ht.getLooper());
	}
	
	private static void builderPopup(Context context, String content) {
		PopupManager pm = PopupManager.getInstance(context);
		// One shared popup is found by its fixed id and type, and each request raises its count.
		// For example, an existing count of 3 becomes 4, and a fresh popup starts at 1.
		Popup p = pm.findPopup(ValidMessagePopup.VAILDMSG_ID, Popup.getType(ValidMessagePopup.class));
		if(p != null) {
			p.setNum(p.getNum() + 1);
		}else{
			p = new ValidMessagePopup(ValidMessagePopup.VAILDMSG_ID, Popup.getType(ValidMessagePopup.class));
			p.setNum(1);;
		}
		p.setContentText(content);
		p.setDate(System.currentTimeMillis());
		p.setOperationTime(System.currentTimeMillis());
		
		// The popup is added to the manager and listeners are notified before it is persisted.
		pm.addPopup(p);
		pm.notifyDataSetChanged();
		SQLiteManager.getInstance(context).save(PopupDao.class, p);
	}
	
	public static void receiveFriendRequest(StaffFull staff, ICallBackListener listener) {
		// A null staff returns without calling the listener.
		if(staff != null) {
			Bundle bundle = new Bundle();
			bundle.putString("title", "好友请求");
            bundle.putParcelable(StaffFull.class.getName(), staff);
            builderReceiveAddfriend(WeApp.get(), bundle, listener);
        }
	}
}
