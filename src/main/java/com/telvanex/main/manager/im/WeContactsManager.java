/*
 * Keeps an in-memory roster of contacts and contact groups, filled from the local database or from
 * an XMPP friend-group query over the core service, and kept current as presence packets arrive.
 * Contacts live in one list that also holds non-friend entries. Lookups match by bare address
 * through WeContact equality, and most reads filter out non-friends. Whenever the group list is
 * rebuilt, the device, default and outer groups go in first, in that order, so index 1 is the
 * default group. Server loading replaces the saved groups, deletes the saved contacts, reloads the
 * roster and sets the loaded flag. Presence handlers derive each contact's devices and status and
 * broadcast a contact-changed intent.
 */
package com.telvanex.main.manager.im;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.telvanex.core.common.StatusUtils;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.model.WeContactGroup;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.iq.FriendGroupIQ;
import com.telvanex.core.xmpp.iq.employee.friend.RequestFriendIQ;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImWeContactDao;
import com.telvanex.main.data.dao.im.ImWeContactGroupDao;
import com.telvanex.main.listener.GetDataCallback;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 联系人管理器
 */
public class WeContactsManager {

    /**
     * Created lazily by getInstance and dropped by clearup.
     */
    private static WeContactsManager mWeContactsManager;
    private Context mContext;
    /**
     * Copy-on-write, so the loops here iterate a snapshot and do not fail while callbacks or pool
     * threads add or remove entries. It holds friends and non-friends alike.
     */
    private List<WeContact> mData;
    private List<WeContactGroup> mWeContactGroups;

    /**
     * Bare address left out by getAllExceptXiaoWei.
     */
    private final String XIAOWEI = "10003-100000@chat.example";
    private final String mDefaultGroupName;
    private final String mOuterGroupName;
    private final String mMyDevice;
    /**
     * Cleared when a server load starts and by clearup. Set once a successful group reply has been
     * handled and the roster reloaded.
     */
    private static boolean sLoaded = false;

    /**
     * The context is kept for string lookups, database access and broadcasts.
     */
    private WeContactsManager(Context context) {
        mContext = context;
        mData = new CopyOnWriteArrayList<WeContact>();
        mWeContactGroups = new CopyOnWriteArrayList<WeContactGroup>();
        mDefaultGroupName = context.getString(R.string.txt_friend_home);
        mOuterGroupName = context.getString(R.string.txt_friend_partner);
        mMyDevice = context.getString(R.string.txt_group_mydevice);
        mWeContactGroups.add(new WeContactGroup(mMyDevice));
        mWeContactGroups.add(new WeContactGroup(mDefaultGroupName));
        mWeContactGroups.add(new WeContactGroup(mOuterGroupName));
    }

    public static boolean IsLoaded() {
        return sLoaded;
    }

    /**
     * Double-checked creation. Only the first caller's context is stored, and later context
     * arguments are ignored.
     */
    public static WeContactsManager getInstance(Context context) {
        if (mWeContactsManager == null) {
            synchronized (WeContactsManager.class) {
                if (mWeContactsManager == null) {
                    mWeContactsManager = new WeContactsManager(context);
                }
            }
        }
        return mWeContactsManager;
    }

    /**
     * The next getInstance builds a fresh manager with new lists. References already held keep
     * pointing at the old instance.
     */
    public static void clearup() {
        sLoaded = false;
        mWeContactsManager = null;
    }

    /**
     * 一次性添加小微好友及其他端(手机android)在线好友
     *
     * @param list
     */
    public void addAll(List<WeContact> list) {
        mData.addAll(list);
    }

    /**
     * Remove-then-add replaces any equal entry with this object and moves it to the end of the
     * list.
     */
    public void add(WeContact c) {
        if (c != null) {
            mData.remove(c);
            mData.add(c);
        }
    }
    
    /**
     * If an equal entry exists and it is a non-friend, its status and devices are taken from the
     * presence. If the existing entry is a friend, nothing changes and c is unused. If there is no
     * equal entry, c is appended as is and the presence is ignored.
     */
    public void add(WeContact c, Presence pres) {
        if (c != null) {
        	int index = mData.indexOf(c);
            if(index != -1) {
            	WeContact old = mData.get(index);
                if (old.isNonFriend()) {
                	int status = StatusUtils.getTypeFromPresence(pres);
                    old.setStatusType(status);
                    if(status == StatusUtils.TYPE_OFFLINE) 
                    	old.removeDevice(new WeContact.Device(pres));
                    else
                        old.addDevice(new WeContact.Device(pres));
            	}
            }
            else
            	mData.add(c);
        }
    }

    /**
     * Returns a new list, so callers may change it without touching mData.
     */
    public List<WeContact> getAll() {
        List<WeContact> list = new ArrayList<WeContact>();
        for (WeContact c : mData) {
            if (!c.isNonFriend())
            	list.add(c);
        }
        return list;
    }

    public List<WeContact> getAllExceptXiaoWei() {
        List<WeContact> list = new ArrayList<WeContact>();
        for (WeContact c : mData) {
            if (!c.isNonFriend() && !c.getBareAddr().equals(XIAOWEI))
                list.add(c);
        }
        return list;
    }

    /**
     * Builds a probe WeContact from bareId and relies on its equality. Returns null when the entry
     * is missing or is a non-friend.
     */
    public WeContact getFriend(String bareId) {
        int idx = mData.indexOf(new WeContact(bareId));
        if(idx != -1) {
        	WeContact contact = mData.get(idx);
            if(!contact.isNonFriend())
            	return contact;
        }
        return null;
    }
    
    /**
     * Unlike getFriend, this also returns non-friend entries.
     */
    public WeContact get(String bareId) {
        int idx = mData.indexOf(new WeContact(bareId));
        return idx > -1 ? mData.get(idx) : null;
    }
    
    public boolean remove(WeContact c) {
        return mData.remove(c);
    }

    public boolean remove(String bareId) {
        return remove(new WeContact(bareId));
    }

    /**
     * c supplies the names, the both flag and the requested group, while the stored friend f
     * receives them. Returns false when bareId has no friend entry.
     */
    public boolean update(WeContact c, Presence pres) {
        String curEno = ConstManager.getInstance(mContext).getConst("ENO");
        boolean res = false;
        String user = c.getBareAddr();
        WeContact f = getFriend(user);
        if (f != null) {
            // Locking on the stored contact keeps two updates to the same contact from
            // interleaving their field writes.
            synchronized (f) {
                String gn = c.getGroupName();
                // The group is kept (or set to the default when null) only if the configured ENO
                // equals the one parsed from the contact's address. Otherwise it is forced to the
                // outer group. Example: configured "A" and contact "B" gives the outer group even
                // if c names another group.
                if (!TextUtils.isEmpty(curEno) && curEno.equals(StringUtils.parseEno(f.getBareAddr()))) {
                    if (gn == null) {
                        gn = mDefaultGroupName;
                    }
                } else {
                    gn = mOuterGroupName;
                }
                f.addDevice(new WeContact.Device(pres));
                if (!TextUtils.isEmpty(pres.getSignature()) && !pres.getSignature().equals(f.getSignature()))
                    f.setSignature(pres.getSignature());
                f.setChName(c.getChName());
                f.setBoth(c.isBoth());
                f.setGroupName(gn);
                // Status comes from this latest presence, not from the first device as in
                // setStatus.
                f.setStatusType(StatusUtils.getTypeFromPresence(pres));
                res = true;
            }
        }
        return res;
    }

    /**
     * Only friends that already have a group name are touched.
     */
    public void setStatus(Presence pres) {
        String from = pres.getFrom();
        //担心from是全加入,在这里拆分一次
        String bareId = StringUtils.parseBareAddress(from);
        WeContact c = getFriend(bareId);
        if (c != null && c.getGroupName() != null ) {
            int status = StatusUtils.getTypeFromPresence(pres);
            if(status == StatusUtils.TYPE_OFFLINE) 
            	c.removeDevice(StringUtils.parseResource(from));
            else
            	c.addDevice(new WeContact.Device(pres));
            // The overall status follows the first remaining device; with no devices left it
            // becomes TYPE_OFFLINE.
            c.setStatusType(c.getDevices().size() > 0 ? c.getDevices().get(0).getStatus() : StatusUtils.TYPE_OFFLINE);
        }
    }

    /**
     * Empty signatures and unchanged ones are ignored.
     */
    public void setSignature(String bareId, String s) {
        WeContact c = getFriend(bareId);
        if(c != null && !TextUtils.isEmpty(s) && !s.equals(c.getSignature())) {
        	c.setSignature(s);
        }
    }

    public List<WeContactGroup> getGroups() {
        // A read-only view that still reflects later changes to the list. The group objects
        // themselves remain mutable.
        return Collections.unmodifiableList(mWeContactGroups);
    }

    public void addGroup(String name) {
        WeContactGroup cg = new WeContactGroup(name);
        // Duplicates are detected through WeContactGroup equality and skipped.
        if (!mWeContactGroups.contains(cg))
            mWeContactGroups.add(cg);
    }

    public WeContactGroup getGroup(String name) {
        int idx = mWeContactGroups.indexOf(new WeContactGroup(name));
        return idx > -1 ? mWeContactGroups.get(idx) : null;
    }

    public void renameGroup(String oldname, String newname) {
        WeContactGroup cg = getGroup(oldname);
        if (cg != null)
            cg.setGroupName(newname);
    }

    /**
     * Moves the group's contacts into index 1, the default group after seeding, and renames them
     * to it before removing the group. Example: removeGroup(4) empties the fifth group into the
     * second. An index outside the list throws.
     */
    public void removeGroup(int groupIdx) {
        List<WeContact> list = mWeContactGroups.get(groupIdx).getWeContacts();
        mWeContactGroups.get(1).addWeContact(list);
        for (WeContact c : list)
            c.setGroupName(mDefaultGroupName);
        mWeContactGroups.remove(groupIdx);
    }

    /**
     * Returns the first expanded group or null. It is used to carry expansion across a rebuild.
     */
    private WeContactGroup expandGroup() {
    	WeContactGroup res = null;
        for (WeContactGroup group : mWeContactGroups) {
            if (group.isExpanded()) {
            	res = group;
            	break;
            }
        }
        return res;
    }
    
    /**
     * Replaces both lists from the database: fixed groups first, then stored groups, then all
     * stored contacts.
     */
    public void loadFromDB(final SQLiteManager sqm) {
    	mWeContactGroups.clear();
    	mData.clear();
      	mWeContactGroups.add(new WeContactGroup(mMyDevice));
    	mWeContactGroups.add(new WeContactGroup(mDefaultGroupName));
    	mWeContactGroups.add(new WeContactGroup(mOuterGroupName));
    	mWeContactGroups.addAll((Collection<? extends WeContactGroup>) sqm.query(ImWeContactGroupDao.class, null, null));
    	mData.addAll((Collection<? extends WeContact>) sqm.query(ImWeContactDao.class, null, null));
    }

    public void loadFromServer(final IWeCoreService service, final String bareId) {
    	loadFromServer(service, bareId, null);
    }
    /**
     * The reply callback rebuilds the groups, saves them, deletes the stored contacts, reloads the
     * roster and then optionally waits for it to change.
     */
    public void loadFromServer(final IWeCoreService service, final String bareId, final GetDataCallback callBack) {
		sLoaded = false;
    	FriendGroupIQ iq = new FriendGroupIQ();
    	iq.setType(IQ.Type.GET);
    	iq.setFrom(bareId);
    	iq.setOperType(FriendGroupIQ.OperType.query);
		try {
			service.sendPacketWithResponse(iq, new IPacketReceiver.Stub() {
				@Override
				public void onRecivePacket(Packet packet) throws RemoteException {
					// A null or error reply leaves all state unchanged and sLoaded false.
					if (packet != null && packet.getError() == null) {
						FriendGroupIQ fg = (FriendGroupIQ) packet;
						List<FriendGroupIQ.FriendGroupItem> items =  fg.getItems();
						// Captured before the list is cleared, so the expanded state can be set
						// again on the equal new group.
						WeContactGroup expandgroup = expandGroup();
						List<WeContactGroup> cgs = new ArrayList<WeContactGroup>();
						// Groups are rebuilt only when the reply has items. An empty reply keeps
						// the current groups but still deletes the saved contacts below.
						if(items.size() > 0) {
							SQLiteManager.getInstance(mContext).delete(ImWeContactGroupDao.class, null, new String[0]);
							mWeContactGroups.clear();
							mWeContactGroups.add(new WeContactGroup(mMyDevice));
							mWeContactGroups.add(new WeContactGroup(mDefaultGroupName));
							mWeContactGroups.add(new WeContactGroup(mOuterGroupName));
						}
						for (FriendGroupIQ.FriendGroupItem item : items) {
							WeContactGroup cg = new WeContactGroup(item.getGroupName());
							// cgs gets only newly added groups, so fixed groups and repeated names
							// from the reply are not saved.
							if(!mWeContactGroups.contains(cg)) {
								mWeContactGroups.add(cg);
								cgs.add(cg);
							}
						}
						int index = mWeContactGroups.indexOf(expandgroup);
						if(expandgroup != null && index != -1) 
							mWeContactGroups.get(index).setExpanded(true);
						SQLiteManager.getInstance(mContext).save(ImWeContactGroupDao.class, cgs);
						// Saved contacts are deleted before the roster reload.
						SQLiteManager.getInstance(mContext).delete(ImWeContactDao.class, null, new String[0]);
						
						// The count is taken before the reload so the wait loop can see whether it
						// changed.
						int entryCoun = service.getRosterEntryCount();
						service.reloadRoster();
						sLoaded = true;
						if (callBack != null) {
							// 最多等待约5秒，直到花名册条目数变化
							int count = 5;
							// Trace: count goes 5, 4, 3, 2, with a one-second sleep after each
							// unchanged check. At count 1 the callback fires regardless, so it
							// comes after at most four seconds. An interrupt exits without calling
							// back.
							while (count > 0) {
								try {
									if (entryCoun != service.getRosterEntryCount() || count == 1) {
										callBack.onFinish();
										break;
									}
									count--;
									Thread.sleep(1 * 1000);
								} catch (InterruptedException e) {
									break;
								}
							}
						}
					}
				}
			});
		} catch (Exception e) {
			// A send failure is only logged, and sLoaded stays false.
			e.printStackTrace();
		}
    }

    /**
     * Runs on a pool thread. It polls the presence map up to five more times, 500 ms apart, until
     * it is non-empty.
     */
    public void reflashWeContactStatus(final IWeCoreService service, final String bareId) {
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            int times = 5;
            Map<String, Map<String, Presence>> map = null;

            @Override
            public void run() {
							try {
								map = service.getPresenceMap();
								while (times > 0 && (map == null || map.size() == 0)) {
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									map = service.getPresenceMap();
									times--;
								}
								if (map != null) {
									// Every contact, non-friends included, loses its devices and
									// goes offline. Each presence is then replayed through update,
									// which acts only on friends. A single broadcast follows.
									for (WeContact c : mData) {
										c.clearDevices();
										if(c.getStatusType() != StatusUtils.TYPE_OFFLINE) {
											c.setStatusType(StatusUtils.TYPE_OFFLINE);
										}
										// The outer map is keyed by bare address, and each inner
										// map's values are replayed in turn.
										Map<String, Presence> pres = map.get(c.getBareAddr());
										if (pres != null) {
											for (Presence pre : pres.values())
												update(c, pre);
										}
									}
									mContext.sendBroadcast(new Intent("com.telvanex.main.action.CONTACT_CHANGED"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
            }
        });
    }

    /**
     * Null or empty input returns without a broadcast.
     */
    public void fillWeStaffs(final List<WeContact> list) {
    	if(list == null || list.size() == 0)
    		return;
    	ThreadPoolHelper.getInstance().execInCached(new Runnable() {
    		public void run() {
    			// Issues one staff lookup per contact. The broadcast follows the loop whatever the
    			// lookups return, and lookup errors are ignored.
    			for(final WeContact c : list)
    				WeUtils.getStaffFull(c.getBareAddr(), new LoadStaffFullListener() {
    					@Override
    					public void onSuccess(StaffFull staffFull) {
    						fillWeContact(staffFull, c);
    					}
    					@Override
    					public void onError() {
    						
    					}
    				});
    			mContext.sendBroadcast(new Intent("com.telvanex.main.action.CONTACT_CHANGED"));    			
    		}
    	});
    }

  /**
   * A null sf does nothing. Otherwise the contact is saved after the fields below are refreshed.
   */
  public static void fillWeContact(StaffFull sf, WeContact contact) {
  	if (sf != null) {
  		// The signature ends up equal to the self description in every case.
  		if(WeUtils.isEmptyOrNull(contact.getSignature()) || !contact.getSignature().equals(sf.getSelfDesc()))
  			contact.setSignature(sf.getSelfDesc());
  		// The display name and pinyin are refreshed when the name is empty or differs, or when it
  		// still equals getName().
  		if (WeUtils.isEmptyOrNull(contact.getChName()) || !contact.getChName().equals(sf.getNickName()) || contact.getName().equals(contact.getChName())) {
  			contact.setChName(sf.getNickName());
        contact.setPinYin(WeUtils.pinyinConvert(sf.getNickName()));
  		}
      //更新信息
      SQLiteManager.getInstance(WeApp.get()).save(ImWeContactDao.class, contact);
  	}
  }
    
    /**
     * 加好友统一调用方法
     * @param bareid
     * @param authDesc
     */
    public void addFriend(final String bareid, String authDesc, final String groupName, final OnResponseListener responseListener) {

    	// Without a network the method returns after a toast and does not notify the listener.
    	if (!Utils.hasNetwork(WeApp.get())){
    		MainService.toast(R.string.txt_current_no_network);
    		return;
    	}
    	
    	String string = mContext.getResources().getString(R.string.txt_friend_home);  		        	
		RequestFriendIQ requestFriend = new RequestFriendIQ();
		requestFriend.setType(IQ.Type.SET);
		requestFriend.setAuthDesc(TextUtils.isEmpty(authDesc) ? "" : authDesc);
        // An empty group name falls back to the default group's string.
        requestFriend.setGroupName(TextUtils.isEmpty(groupName) ? string : groupName);
        requestFriend.setTo(bareid);
		try {
			MainService.getService().sendPacketWithResponse(requestFriend, new IPacketReceiver.Stub() {
				@Override
				public void onRecivePacket(Packet packet)
						throws RemoteException {
					// A null or non-IQ reply counts as a failure, the same as an error reply.
					if (packet != null && packet instanceof IQ) {
						if (packet.getError() == null) {
							MainService.toast(WeApp.get().getString(R.string.txt_apply_succ));
							if (responseListener != null){
								responseListener.onSuccess();
							}
							
						} else {
							MainService.toast(WeApp.get().getString(R.string.txt_apply_error));
							if (responseListener != null){
								responseListener.onFailed();
							}
						}
					} else {
						MainService.toast(WeApp.get().getString(R.string.txt_apply_error));
						if (responseListener != null){
							responseListener.onFailed();						
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			MainService.toast(WeApp.get().getString(R.string.txt_apply_error));
			if (responseListener != null){
				responseListener.onFailed();
			}
		}
    }

    /**
     * Marks every entry offline, non-friends included, but leaves device lists untouched.
     */
    public void clearContactsStatus() {
        for (WeContact contact : mData) {
            contact.setStatusType(StatusUtils.TYPE_OFFLINE);
        }
        mContext.sendBroadcast(new Intent("com.telvanex.main.action.CONTACT_CHANGED"));
    }
}
