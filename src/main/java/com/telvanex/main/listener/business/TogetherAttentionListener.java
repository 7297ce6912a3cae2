/*
 * Handles a mutual-follow business message. It pulls the last friendJid='…' value out of the
 * message body and broadcasts the bare account, when one is found, as an attention-change event.
 * It then schedules a background job that waits, makes sure the staff record for that jid is
 * known, and reloads the contact list from the server. After the reload, if the contact is present
 * but offline, the job sends a presence subscribe IQ for it.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;
import android.os.RemoteException;

import com.telvanex.core.common.StatusUtils;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.core.xmpp.extension.SubscribePresence;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.listener.GetDataCallback;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.service.MainService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;

public class TogetherAttentionListener implements BMListener {

	@Override
	public void process(Packet packet, BusinessMessage bm) {
		String loginAccount = "";
		Pattern p = Pattern
				.compile("friendJid='([a-zA-Z0-9_\\.-])+@([a-zA-Z0-9_-])*(\\.([a-zA-Z0-9])+)+'");
		Matcher m = p.matcher(bm.getBody());
		// Only the last match is kept. group(0) includes the friendJid=' prefix and the closing
		// quote, which are stripped below.
		while (m.find()) {
			loginAccount = m.group(0); 
		}
		if (!WeUtils.isEmptyOrNull(loginAccount)) {
			Intent it = new Intent("com.telvanex.main.action.ATTEN_CHANGE");
			it.putExtra("login_account", loginAccount.replaceAll("friendJid='", "").replaceAll("'", ""));
			WeApp.get().sendBroadcast(it);
		}
		updateContact(loginAccount.replaceAll("friendJid='", "").replaceAll("'", ""));
	}

	/**
	 * The work runs on a cached thread pool because it sleeps and performs database and network
	 * calls.
	 */
	private void updateContact(final String jid) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// wait before reloading the contact list from the server
					Thread.sleep(10000);
					Object o = SQLiteManager.getInstance(WeApp.get()).querySingle(WeStaffDao.class,
							"fafa_jid=?", new String[] { jid });
					final AppManager instance = AppManager
							.getInstance(WeApp.get());
					// When no staff row is stored for the jid, the staff is fetched first and the
					// contact reload happens only in onSuccess; on fetch error nothing further
					// happens.
					if (o == null) {
						LoadStaffFullListener loadStaffFullListener = new LoadStaffFullListener() {

							@Override
							public void onSuccess(StaffFull staffFull) {
								final WeContactsManager cm = WeContactsManager
										.getInstance(WeApp.get());
								GetDataCallback callBack = new GetDataCallback() {
									@Override
									public void onFinish() {
									    // A status type of TYPE_OFFLINE after the reload triggers a subscribe
									    // request for this jid, sent as a SET IQ.
									    if(cm.getFriend(jid) != null && cm.getFriend(jid).getStatusType()==StatusUtils.TYPE_OFFLINE){
									        SubscribePresence sp = new SubscribePresence();
                                            SubscribePresence.Item item = new SubscribePresence.Item();
                                            item.setId(jid);
                                            item.setType(2);
                                            item.setSubScribeType(SubscribePresence.SubscribeType.Subscribe);
                                            sp.setType(IQ.Type.SET);
                                            sp.addItem(item);
                                            try {
                                                MainService.getService().sendPacket(sp);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
									    }
									}
								};
								cm.loadFromServer(MainService.getService(),
										instance.getBareAddress(), callBack);
							}

							@Override
							public void onError() {
							}
						};
						WeUtils.getStaffFull(jid, loadStaffFullListener);
					} else {
                        // Same reload and offline-subscribe step as the other branch, run directly
                        // because the staff row already exists.
                        final WeContactsManager cm = WeContactsManager.getInstance(WeApp.get());
                        GetDataCallback callBack = new GetDataCallback() {
                            @Override
                            public void onFinish() {
                                // getFriend is called twice; the second call reads whatever the
                                // contact list holds at that moment.
                                if(cm.getFriend(jid) != null && cm.getFriend(jid).getStatusType()==StatusUtils.TYPE_OFFLINE){
                                    SubscribePresence sp = new SubscribePresence();
                                    SubscribePresence.Item item = new SubscribePresence.Item();
                                    item.setId(jid);
                                    item.setType(2);
                                    item.setSubScribeType(SubscribePresence.SubscribeType.Subscribe);
                                    sp.setType(IQ.Type.SET);
                                    sp.addItem(item);
                                    try {
                                        MainService.getService().sendPacket(sp);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }}
                        };
                        cm.loadFromServer(MainService.getService(),
                                instance.getBareAddress(), callBack);
					}
				} catch (InterruptedException e) {
					// If the sleep is interrupted, the reload and the subscribe step are both
					// skipped.
					e.printStackTrace();
				}
			}
		};
		// Returns at once; the 10-second wait and reload happen off the calling thread.
		ThreadPoolHelper.getInstance().execInCached(r);
	}
}
