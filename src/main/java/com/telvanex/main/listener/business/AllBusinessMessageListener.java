/*
 * Turns each incoming business message into an in-app notification popup, a stored record and a
 * broadcast. process first chooses a popup kind by message type or caption: system or broadcast,
 * at-me, or other business. It rewrites the message type to match and picks the screen the popup
 * opens, while meeting-member captions are dropped. Next, a non-null body that is not wrapped in
 * braces raises the popup count. The popup is then shown, saved with the message, sent to the
 * notification bar and broadcast to open screens. Popups are looked up in PopupManager first, so
 * each kind keeps one popup with a running count.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;
import android.text.Html;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.msgcenter.AtMeActivity;
import com.telvanex.main.activity.msgcenter.MessageActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImReceivedMessageDao;
import com.telvanex.main.data.dao.msgcenter.BusinessMessageDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.WeAtMePopup;
import com.telvanex.main.model.popup.WeBusinessPopup;
import com.telvanex.main.model.popup.WeMessagePopup;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.Packet;

/**
 * 通知列表： 系统、广播、at我的、审批等其他来自公众号的消息
 * 
 *
 */
public class AllBusinessMessageListener implements BMListener {

	@Override
	public void process(Packet packet, BusinessMessage bm) {
		PopupManager pm = PopupManager.getInstance(WeApp.get());
		// Stamp the arrival time on the device and reset the flag before the message is stored
		// below.
		bm.setMsgDate(new Date());
		bm.setFlag(0);
		bm.setFrom(bm.getFrom());
		//消息内容不显示为js
        Popup pop;
        Intent intent;
        String contentTitle;
        if ("broadcast".equals(bm.getType()) || "system-message".equals(bm.getType())) {
            // Reuse the existing popup of this kind so its count keeps growing; a new one is
            // created only when none is found.
            pop = pm.findPopup(WeMessagePopup.MSG_ID, Popup.getType(WeMessagePopup.class));
            if (pop == null) {
                pop = new WeMessagePopup(WeMessagePopup.MSG_ID, Popup.getType(WeMessagePopup.class));
            }
            intent = new Intent(WeApp.get(), MessageActivity.class);
            // The business branch below passes 1 instead of 0, so the two popups that open
            // MessageActivity carry different values.
            intent.putExtra("type", 0);
            contentTitle = WeApp.get().getString(R.string.txt_msg);
            bm.setType("system-message");
            if (bm.getBody() != null && bm.getBody().contains("together-attention")) {
                String bareId = "";
                // Matches friendJid='local@domain' in the body; the loop keeps the last match, and
                // group(0) includes the friendJid=' prefix and the closing quote.
                Pattern p = Pattern.compile("friendJid='([a-zA-Z0-9_\\.-])+@([a-zA-Z0-9_-])*(\\.([a-zA-Z0-9])+)+'");
                Matcher m = p.matcher(bm.getBody());
                while (m.find()) {
                    bareId = m.group(0);
                }
                if (!WeUtils.isEmptyOrNull(bareId)) {
                    Intent it = new Intent("com.telvanex.main.action.ATTEN_CHANGE");
                    it.putExtra("login_account", bareId.replaceAll("friendJid='", "").replaceAll("'",
                            ""));
                    WeApp.get().sendBroadcast(it);
                }
            }
        } else if ("atme".equals(bm.getCaption())) {
            bm.setType("at_me");
            pop = pm.findPopup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class));
            if (pop == null) {
                pop = new WeAtMePopup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class));
            }
            intent = new Intent(WeApp.get(), AtMeActivity.class);
            contentTitle = WeApp.get().getString(R.string.lbl_at_me);
        } else if ("startend__meetingmember".equals(bm.getCaption())) {
			//会议相关的推送，屏蔽
        	return;
		} else {
            pop = pm.findPopup(WeBusinessPopup.BUS_ID, Popup.getType(WeBusinessPopup.class));
            if (pop == null) {
                pop = new WeBusinessPopup(WeBusinessPopup.BUS_ID, Popup.getType(WeBusinessPopup.class));
            }
            intent = new Intent(WeApp.get(), MessageActivity.class);
            intent.putExtra("type", 1);
            contentTitle = WeApp.get().getString(R.string.lbl_bms);
            bm.setType("opera_message");
        }
        // Null bodies, and bodies that both start with { and end with }, get no popup, storage or
        // broadcast; e.g. "{a:1}" is skipped while "hello" or "{a" go through.
        if(bm.getBody() != null && (!bm.getBody().startsWith("{")  || !bm.getBody().endsWith("}"))){
        	bm.initButton();
			// 通知栏
            pop.setNum(pop.getNum() + 1);
            pop.setContentTitle(contentTitle);
            // fromHtml drops the markup so the popup shows plain text.
            pop.setContentText(Html.fromHtml(bm.getBody()).toString());
            pop.setDate(System.currentTimeMillis());
            pop.setOperationTime(System.currentTimeMillis());
            pop.setPopupIntent(intent);
            pm.addPopup(pop);
            pm.showPopup(pop);
            pm.notifyDataSetChanged();
            // The popup is saved after its count was raised, so the stored copy holds the new
            // count.
            SQLiteManager.getInstance(WeApp.get()).save(PopupDao.class, pop);
			// 持久到数据库
            SQLiteManager.getInstance(WeApp.get()).save(BusinessMessageDao.class, bm);
            // Besides the full message, its id is recorded in the received-message table.
            SQLiteManager.getInstance(WeApp.get()).save(ImReceivedMessageDao.class, bm.getId());
            WeUtils.notifyBusinessMessage(packet, bm);
            // 通知列表广播
			if ("broadcast".equals(bm.getType())) {
				Intent i = new Intent("com.telvanex.main.action.NOTICE_LIST");
				i.putExtra("BussinessMessage", bm);
				WeApp.get().sendBroadcast(i);
			} else {
				// Caption "atme" is the same test as the at-me branch above, so those messages go
				// to SNS_AT_ME and other non-broadcast types go to SYSTEM_MESSAGE.
				if ("atme".equals(bm.getCaption())) {
					Intent i = new Intent("com.telvanex.main.action.SNS_AT_ME");
					i.putExtra("BussinessMessage", bm);
					WeApp.get().sendBroadcast(i);
				} else {
					Intent i = new Intent("com.telvanex.main.action.SYSTEM_MESSAGE");
					i.putExtra("BussinessMessage", bm);
					WeApp.get().sendBroadcast(i);
				}
			}
		}
	}
}
