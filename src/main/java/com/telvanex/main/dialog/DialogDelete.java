/*
 * Asks for confirmation and then removes a friend: it drops the roster entry, sends a
 * DeleteFriendIQ of type SET to the contact, deletes the local messages whose msg_bareid is the
 * contact's bare address, and removes that contact's chat popup. The positive button shows the
 * cancel text and the negative button shows the confirm text, so the listener acts only on
 * BUTTON_NEGATIVE.
 */
package com.telvanex.main.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.iq.employee.friend.DeleteFriendIQ;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.ChatPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.IQ;

public class DialogDelete extends AlertDialog.Builder {
	
	private Context mContext;
	private WeContact uInfo;
	private IWeCoreService mService;
	
	public DialogDelete(Context ctx, WeContact uInfo) {
		super(ctx);
		mContext = ctx;
		this.uInfo = uInfo;
		// The core service is fetched once, at construction, and the click handler uses that same
		// reference.
		mService = MainService.getService();
		setTitle(R.string.txt_dialog_title);
		setMessage(mContext.getString(R.string.txt_del_friend_tips, uInfo.getChName()));
		DialogInterface.OnClickListener listener = new DialogClickListener();
		setPositiveButton(R.string.txt_cancel, listener);
		setNegativeButton(R.string.txt_confirm, listener);
	}
	
	class DialogClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if(which == DialogInterface.BUTTON_NEGATIVE) {
				try { 
					// Without a network the toast is shown and nothing is removed, either on the
					// server or locally.
					if(!Utils.hasNetwork(WeApp.get())) {
						MainService.toast(R.string.txt_current_no_network); 
						return;
					}
					// The steps run in order inside a single try block, so if one throws, for
					// example sendPacket, the later steps are skipped and the local messages and
					// popup remain.
					mService.removeRosterEntry(uInfo.getBareAddr());
					DeleteFriendIQ iq = new DeleteFriendIQ();
					iq.setType(IQ.Type.SET);
					iq.setTo(uInfo.getBareAddr());
					mService.sendPacket(iq);
					SQLiteManager.getInstance(mContext)
					.delete(ImMessageDao.class, "msg_bareid=?", new String[]{uInfo.getBareAddr()});
					PopupManager pman = PopupManager.getInstance(mContext);
					// The popup is looked up by the contact's address and the ChatPopup type; if
					// there is none, this step is skipped.
					Popup popup = pman.findPopup(uInfo.getBareAddr(), Popup.getType(ChatPopup.class));
					if (popup != null) {
						pman.delPopup(popup);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
}
