/*
 * Keeps the contact roster, in memory and in the database, in step with roster broadcasts, then
 * sends CONTACT_CHANGED so listeners can refresh. Work happens only when the login flag is set and
 * login settings are loaded. process dispatches on the action. Each branch updates
 * WeContactsManager first, then the ImWeContactDao table, and only then broadcasts.
 */
package com.telvanex.main.receiver;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.common.StatusUtils;
import com.telvanex.main.data.dao.im.ImWeContactDao;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.ChatMessageManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.sns.StaffFull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class WeContactReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(final Context context, Intent intent) {
		SettingsManager settingMgr = SettingsManager.getInstance(context);
		boolean islogin = settingMgr.getBoolean("KEY_ISLOGIN");
		if(islogin){
			// With no login settings loaded, the broadcast is only logged and dropped, leaving
			// roster state untouched.
			if(AppManager.getLoginSettings() == null)
			{
				Log.i("LoginHelper", "call LoginHelper.restoreInstanceState");
			}else{
				process(context, intent);
			}
		}
	}
	
	private void process(Context context, Intent intent){
		WeContactsManager cm = WeContactsManager.getInstance(context);
		SQLiteManager sqm = SQLiteManager.getInstance(context);
		String action = intent.getAction();
		Intent contactIntent = new Intent("com.telvanex.main.action.CONTACT_CHANGED");
		// Presence from contacts not in the in-memory roster is ignored. For known contacts the
		// status code is stored, and an offline status adds the full sender address as chat_from.
		if("com.telvanex.action.ROSTER_PRESENCECHANGED".equals(action)){
			Presence presence = intent.getParcelableExtra(Presence.class.getName());
			if(presence != null){
				int status = StatusUtils.getTypeFromPresence(presence);
				String bareid = StringUtils.parseBareAddress(presence.getFrom());
				WeContact wecontact = cm.getFriend(bareid);
				if(wecontact != null){
					String signate = presence.getSignature();
					if(signate != null){
						cm.setSignature(bareid, signate);
					}
					cm.setStatus(presence);
					ContentValues values = new ContentValues();
					values.put("status", status);
					sqm.update(ImWeContactDao.class, values, "bareid=?", new String[]{bareid});
					if(status == StatusUtils.TYPE_OFFLINE){
						contactIntent.putExtra("chat_from", presence.getFrom());
					}
					context.sendBroadcast(contactIntent);
				}
			}
		}else if("com.telvanex.action.ENTRIES_ADDED".equals(action)){
			List<WeContact> list = intent.getParcelableArrayListExtra("entries_added");
			if(list != null){
				for(WeContact wc : list){
					// The group is created first when missing, so it exists in the manager before
					// the contact is added.
					if(cm.getGroup(wc.getGroupName()) == null){
						cm.addGroup(wc.getGroupName());
					}
					cm.add(wc);
				}
				sqm.save(ImWeContactDao.class, list);
				// After the batch save, each new contact is filled from a staff row matching
				// fafa_jid when one exists. The list then goes to fillWeStaffs, and any waiting
				// chat listener gets onFinish.
				for(WeContact wc : list){
					Object wl = sqm.querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{wc.getBareAddr()});
					if(wl != null){
						WeContactsManager.fillWeContact((StaffFull)wl, wc);
					}
				}
				cm.fillWeStaffs(list);
				context.sendBroadcast(contactIntent);
				ChatMessageManager cmm = ChatMessageManager.getInstance(context);
				if(cmm.getListener() != null){
					cmm.getListener().onFinish();
				}
			}
		}else if("com.telvanex.action.ENTRIES_DELETED".equals(action)){
			List<String> list = intent.getStringArrayListExtra("entries_deleted");
			if(list != null){
				// Each address is reduced to its bare form. delete gets one single-item argument
				// list per address, matching the one placeholder in bareid=?.
				List<List<String>> para = new ArrayList<List<String>>();
				for(String addr : list){
					cm.remove(StringUtils.parseBareAddress(addr));
					List<String> l = new ArrayList<String>();
					l.add(StringUtils.parseBareAddress(addr));
					para.add(l);
				}
				sqm.delete(ImWeContactDao.class, "bareid=?", para);
				context.sendBroadcast(contactIntent);
			}
		}else if("com.telvanex.action.ENTRIES_UPDATED".equals(action)){
			Serializable cs = intent.getSerializableExtra("entries_updated");
			if(cs != null){
				// Each updated contact is applied with its paired presence, creating the group
				// first when missing. All keys are then saved in one batch.
				Map<WeContact, Presence> updateMap = (HashMap<WeContact, Presence>)cs;
				for(WeContact wc : updateMap.keySet()){
					if(cm.getGroup(wc.getGroupName()) == null){
						cm.addGroup(wc.getGroupName());
					}
					cm.update(wc, updateMap.get(wc));
				}
				sqm.save(ImWeContactDao.class, new ArrayList<WeContact>(updateMap.keySet()));
				context.sendBroadcast(contactIntent);
			}
		}
	}
}
