/*
 * Tracks the current user's role ids in memory and mirrors them into the roles table. Roles come
 * either from the database through loadFromDB, or from the server through loadFromServer. The
 * server's asynchronous reply replaces the list, rewrites the table, reloads chat groups, and
 * broadcasts chat-group and role change intents. Callers query roles with checkRole or
 * getLevelRes. The listener overload grants access to stored user type "P" and toasts the alert
 * text on refusal. Only the server reply sets the status to loaded; other values come through
 * setStatus.
 */
package com.telvanex.main.manager;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.iq.QueryUserRoleIQ;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.RolesDao;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.service.MainService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.Packet;

public class RoleManager {
	public final static int ROLE_STATUS_UNLOAD = 0;//未加载
	public final static int ROLE_STATUS_LOADING = 1;//加载中
	public final static int ROLE_STATUS_LOADED = 2;//已加载
	
	private static volatile RoleManager mRole;
	private int mStatus;
	private Context mContext;
	/**
	 * A copy-on-write list lets the server reply callback rewrite the roles while other threads
	 * call contains without locking.
	 */
	private List<String> mData;
	
	public static RoleManager getInstance(Context context) {
		if(mRole == null) {
			synchronized (RoleManager.class) {
				if(mRole == null) {
					mRole = new RoleManager(context);
				}
			}
		}
		return mRole;
	}
	
	private RoleManager(Context context) {
		mContext = context;
		mData = new CopyOnWriteArrayList<String>();
	}
	
	public void loadFromDB(SQLiteManager sqm) {
		// addRole saves each role back to the roles table as it adds it.
		mData.clear();
		List<String> roles = (List<String>) sqm.query(RolesDao.class, null, null);
		for(String role : roles) {
			addRole(role);
		}
	}
	
	public void loadFromServer(IWeCoreService service) {
        QueryUserRoleIQ iq = new QueryUserRoleIQ();
        try {
            service.sendPacketWithResponse(iq, new IPacketReceiver.Stub() {
                @Override
                public void onRecivePacket(Packet packet) throws RemoteException {
                    // Null replies, error replies and packets of other types are ignored, and the
                    // status stays unchanged.
                    if (packet != null && packet.getError() == null && packet instanceof QueryUserRoleIQ) {
                    	clear();
                    	QueryUserRoleIQ dItems = (QueryUserRoleIQ) packet;
                    	List<QueryUserRoleIQ.Item> its = dItems.getItems();
                    	// The table is wiped only when the server returned at least one role. With
                    	// an empty reply the in-memory list is cleared but the old rows remain, so
                    	// a later loadFromDB brings them back.
                    	if(its.size() > 0) {
                    		SQLiteManager.getInstance(mContext).delete(RolesDao.class, "", new String[]{});
                    	}
                        for (QueryUserRoleIQ.Item item : its) {
                        	addRole(item.getRoleId());
                        }
                        // Chat groups are reloaded only after the new roles are in place, and then
                        // both broadcasts go out.
                        ChatGroupManager.getInstance(mContext).loadFromDB(SQLiteManager.getInstance(mContext));
                        mContext.sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));
                        mContext.sendBroadcast(new Intent("com.telvanex.main.action.ROLE_CHANGE"));
                        mStatus = ROLE_STATUS_LOADED;
                    }
                }
            });
        } catch (RemoteException e) {
            // A failed send is only logged, and the status is not moved to LOADED.
            e.printStackTrace();
        }
    }
	
	public int getStatus() {
		return mStatus;
	}
	
	public void setStatus(int status) {
		mStatus = status;
	}
	
	/**
	 * Later checks overwrite earlier ones, so J outranks S, V and N. For example, roles {"N","S"}
	 * give R.drawable.s, and none of the four gives -1.
	 */
	public int getLevelRes() {
		int res = -1;
		if(mData.contains("N")) {
			res = R.drawable.n;
		}
		
		if(mData.contains("V")) {
			res = R.drawable.v;
		}
		
		if(mData.contains("S")) {
			res = R.drawable.s;
		}
		
		if(mData.contains("J")) {
			res = R.drawable.j;
		}
		
		return res;
	}
	
	public boolean checkRole(String type){
		boolean res = false;
		if(mData.contains(type)) {
			res = true;
		}
		return res;
	}
	
	public void checkRole(String type, String alert, RoleListener listener) {
		boolean res = false;
		String userType = SettingsManager.getInstance(mContext).getString("KEY_USERTYPE");
		// User type "P" passes without consulting the role list at all.
		if(!WeUtils.isEmptyOrNull(userType) && userType.equals("P")) {
			res = true;
		}else{
			res = checkRole(type);
		}
		
		if(res) {
			listener.onHaveRoleCallback();
		}else{
			// On refusal, the listener is told before the alert is shown.
			listener.onHaveNoRoleCallback();
			MainService.toast(alert);
		}
	}
	
	public void clear(){
		mData.clear();
	}
	
	public void addRole(String role){
		// Null or empty ids are skipped, but duplicates are not, so the same id can appear twice
		// in both the list and the table.
		if(!WeUtils.isEmptyOrNull(role)) {
			mData.add(role);
			SQLiteManager.getInstance(mContext).save(RolesDao.class, role);
		}
	}
	
	/**
	 * Only drops the singleton. The next getInstance builds a manager with an empty list and
	 * status 0, which is ROLE_STATUS_UNLOAD.
	 */
	public void clearup(){
		mRole = null;
	}
}
