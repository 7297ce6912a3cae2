package com.telvanex.main.manager.msgcenter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.framework.manager.ShowNumManager;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.Actions;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.ChatPopup;
import com.telvanex.main.model.popup.FafaMsgPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the popup list in memory, saves it through PopupDao and broadcasts changes. Popup writes
 * run on one handler thread, so messages are applied in the order they were posted.
 */
public class PopupManager {
	private static final String POPUP_THREAD_NAME = "PopupManagerThread";
	private static final String WRITE_POPUP = "write popup";
	private volatile static PopupManager instance;
	//提示音播放时间  ms
	private static long sHandlerDelay = 20000;
	
	private boolean isFilterAll;
	private String voiceTarget = "";
	private List<Popup> filters;
	private List<Popup> mDataAll;
	private Context mContext;
	private Comparator<Popup> mComparator;
	private MediaPlayer ringPlayer = null;
	private Handler mHandler;  // 铃声
	private Handler mWriteHandler;
	
	/**
	 * Starts two handler threads: one times the ringtone stop, the other runs popup writes one at
	 * a time. clearup does not stop them.
	 */
	private PopupManager(Context context) {
		this.mContext = context;
		this.mDataAll = new CopyOnWriteArrayList<Popup>();
		this.filters = new ArrayList<Popup>();
		this.mComparator = new Popup.ComparatorPopup<Popup>();
		HandlerThread ht = new HandlerThread(POPUP_THREAD_NAME);
        ht.start();
        mHandler = new Handler(ht.getLooper());
        HandlerThread htw = new HandlerThread(WRITE_POPUP);
        htw.start();
        mWriteHandler = new Handler(htw.getLooper());
        Log.d("popupmanager=", hashCode()+"");
	}
	
	/**
	 * Double-checked locking. The volatile field makes the finished instance visible to other
	 * threads. Only the first caller's context is kept.
	 */
	public static PopupManager getInstance(Context context) {
		if(instance == null) {
			synchronized (PopupManager.class) {
				if(instance == null) {
					instance = new PopupManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Only drops the singleton. The next getInstance builds a new one with new threads.
	 */
	public static void clearup() {
		instance = null;
	}
	
	public void loadFromDB() {
		 	List<Popup> dbData =  (ArrayList<Popup>)SQLiteManager.getInstance(mContext).queryPaged(PopupDao.class, 0, null, " order by sort_order, operation_time desc limit ?,? ", null);
			// The comparator order replaces the query's order before the list is swapped in.
			Collections.sort(dbData, mComparator);
			mDataAll.clear();
			mDataAll.addAll(dbData);
			notifyDataSetChanged();
	}
	
	public void startMediaPlayer() {
		// Stopping first leaves at most one player and removes the earlier stop callback. The ring
		// is cut after sHandlerDelay, which is 20000 ms.
		stopMediaPlayer();
		ringPlayer = WeUtils.ring(mContext, 1);
		ringPlayer.start();
		mHandler.postDelayed(mediaPlayerRunnable, sHandlerDelay);
	}
	public void stopMediaPlayer() {
		if(ringPlayer != null) {
			ringPlayer.stop();
			ringPlayer = null;
		}
		mHandler.removeCallbacks(mediaPlayerRunnable);
	}
	/**
	 * Runs on the popup thread, not on the caller's thread.
	 */
	private Runnable mediaPlayerRunnable = new Runnable() {
		@Override
		public void run() {
			if(ringPlayer != null) {
				ringPlayer.stop();
				ringPlayer = null;
			}
		}
	};
	
	public void messageToPopup(final ImMessage msg, final String name) {
		//判定是否是群组消息还是单个个人对话的消息
		if(msg.getMsgBareId().indexOf("@") > 0){
			mWriteHandler.post(new Runnable() {
				@Override
				public void run() {
					String from;
					if(WeUtils.isEmptyOrNull(name)){
						from = msg.getFromName();
					}else{
						from = name;
					}
					chatMessageToPopup(msg, from);
				}
			});
		}else{
			mWriteHandler.post(new Runnable() {
				@Override
				public void run() {
					String from;
					if(WeUtils.isEmptyOrNull(name)){
						// Name lookup goes to the local group cache, then a server search, then
						// falls back to the raw bare id.
						ChatGroupManager cm = ChatGroupManager.getInstance(mContext);
						GroupItem item = cm.getGroup(msg.getMsgBareId());
						if(item != null){
							from = item.getGroupName();
						}else{//若没有找到，接着去请求服务器
							cm.searchGroup(MainService.getService(), msg.getMsgBareId());
							GroupItem it = cm.getGroup(msg.getMsgBareId());
							if(it != null){
								from = it.getGroupName();	
							}else{
								from = msg.getMsgBareId();
							}
						}
					}else{
						from = name;
					}
					chatGroupMessageToPopup(msg, from);
				}
			});
			
		}
	}
	
	private void chatMessageToPopup(final ImMessage msg, String name) {
		String type = Popup.getType(ChatPopup.class);
		// Reusing the popup with the same id and type keeps one entry per conversation, so its
		// count accumulates.
		int index = indexOf(msg.getMsgBareId(), type);
		ChatPopup pop;
		if(index != -1) {
			pop  = (ChatPopup) getPopup(index);
		}else {
			pop = new ChatPopup(msg.getMsgBareId(), type);
			// Only a new popup without a name gets the contact name or bare id; an existing popup
			// keeps its title.
			if(WeUtils.isEmptyOrNull(name)){
				WeContactsManager cm = WeContactsManager.getInstance(mContext);
				WeContact c = cm.getFriend(msg.getMsgBareId());
				pop.setContentTitle((c != null) ? c.getChName() : msg.getMsgBareId());
			}
		}
		if(!WeUtils.isEmptyOrNull(name)){
			pop.setContentTitle(name);
		}
		pop.setContentText(msg.getMsgText());
		pop.setDate(msg.getMsgTime());
		pop.setOperationTime(System.currentTimeMillis());
		new Intent(mContext, ChatSingleActivity.class);
		Intent popuIntent;
		if(pop.getPopupIntent() != null) {
			popuIntent = pop.getPopupIntent();
		}else {
			popuIntent= new Intent(mContext, ChatSingleActivity.class);
			popuIntent.putExtra("chat_id", msg.getMsgBareId());
		}
		if(!WeUtils.isEmptyOrNull(name)){
			popuIntent.putExtra("chat_name", name);
		}
		// self is compared with TYPE_SELF. Messages from this user neither count nor show.
		if(!msg.getSelf().equals(ImMessage.TYPE_SELF)){
			popuIntent.putExtra("chat_from", msg.getFrom());
		}
		if(!msg.getSelf().equals(ImMessage.TYPE_SELF) && !isFilter(pop)) {
			pop.setNum(pop.getNum() + 1);
			showPopup(pop);
		}
		// addPopup skips popups already in the list, so a reused popup is only changed in place
		// before it is saved.
		addPopup(pop);
		notifyDataSetChanged();
		SQLiteManager.getInstance(mContext).save(PopupDao.class, pop);
	}
	
	private void chatGroupMessageToPopup(final ImMessage msg, String name) {
		String type = Popup.getType(ChatGroupPopup.class);
		int index = indexOf(msg.getMsgBareId(), type);
		ChatGroupPopup pop;
		if(index != -1) {
			pop  = (ChatGroupPopup) getPopup(index);
		}else {
			pop = new ChatGroupPopup(msg.getMsgBareId(), type);
		}
		// The title is looked up again when no name is given or the title is still the bare id.
		if(WeUtils.isEmptyOrNull(name) || msg.getMsgBareId().equals(pop.getContentTitle())){
			ChatGroupManager cm = ChatGroupManager.getInstance(mContext);
			GroupItem item = cm.getGroup(msg.getMsgBareId());
			if(item == null){//若没有找到，接着去请求服务器
				cm.searchGroup(MainService.getService(), msg.getMsgBareId());
				item = cm.getGroup(msg.getMsgBareId());
			}
			if(item == null){
				item = cm.getGroup(msg.getMsgBareId());
			}
			if(item == null){
				cm.searchGroup(MainService.getService(), msg.getMsgBareId());
				item = cm.getGroup(msg.getMsgBareId());
			}
			if(item != null){
				pop.setContentTitle(item.getGroupName());
			}else{//若都没有找到，则显示群组id
				pop.setContentTitle(msg.getMsgBareId());
			}
		}else{
			pop.setContentTitle(name);
		}
		pop.setContentText(msg.getFromName()+":"+msg.getMsgText());
		pop.setDate(msg.getMsgTime());
		pop.setOperationTime(System.currentTimeMillis());

		if(!msg.getSelf().equals(ImMessage.TYPE_SELF) && !isFilter(pop)) {
			pop.setNum(pop.getNum() + 1);
			 showPopup(pop);
		}
		addPopup(pop);
		notifyDataSetChanged();
		SQLiteManager.getInstance(mContext).save(PopupDao.class, pop);
	}
	/**
	 * Each message is only queued on the write thread, so the popups are not yet updated when this
	 * returns.
	 */
	public synchronized void addPopupOffline(List<ImMessage> list) {
		for(ImMessage msg : list) {
			messageToPopup(msg, null);
		}
	}
	
	public synchronized void showPopup(Popup pop) {
		// Nothing is shown when this popup or all popups are filtered.
		if(!isFilter(pop) && !isFilterAll) {
			Intent intent = new Intent("com.telvanex.main.ACTION_SHOW_POPUP");
			intent.putExtra("SHOW_POPUP", pop);
			mContext.sendBroadcast(intent);
		}
	}
	
	public void notifyDataSetChanged() {
		synchronized (mDataAll) {
			mContext.sendBroadcast(new Intent("com.telvanex.main.ACTION_POPUPS_CHANGE"));
			mContext.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_MAIN", Actions.CMD_HOME_REFRESH_MSG_NUM));
			ShowNumManager.getInstance(mContext).notify("message001", getMsgNum());
			SnsManager.getInstance(mContext).notifyUnReadConvNum("9999");
		}
		
	}
	
	public synchronized int getFaFaMsgNum() {
		int num = 0;
		for(Popup info : mDataAll) {
			if(info instanceof FafaMsgPopup) {
				num += info.getNum();
			}
		}
		// Totals are capped at 99, so 150 unread reads as 99.
		return num > 99 ? 99 : num ;
	}
	
	public synchronized int getNewMsgNum() {
		int num = 0;
		for(Popup info : mDataAll) {
			if(info instanceof ChatPopup || info instanceof ChatGroupPopup) {
				if(!isFilter(info)){
				    num += info.getNum();
				}
			} 
		}
		return num > 99 ? 99 : num ;
	}
	
	/**
	 * Counts every popup, filtered or not, unlike getNewMsgNum.
	 */
	public synchronized int getMsgNum() {
		int num = 0;
		for(Popup info : mDataAll) {
				num += info.getNum();
		}
		return num > 99 ? 99 : num ;
	}
	

    public void delPopups() {
    	synchronized (mDataAll) {
    		mDataAll.clear();
    		notifyDataSetChanged();
    		SQLiteManager.getInstance(mContext).delete(PopupDao.class, null, new String[0]);
    	}
    }
    
	
	public void delPopup(Popup popup) {
		synchronized (mDataAll) {
			popup.delete();
			remove(popup);
			notifyDataSetChanged();
		}
	}
	
	public void delChatPopup() {
		//调用SQL动态表达式方法进行数据的删除 
		synchronized (mDataAll) {
			// Removing inside the loop works because the CopyOnWriteArrayList iterator walks a
			// snapshot.
			for(Popup p : mDataAll) {
				if(p instanceof ChatGroupPopup || p instanceof ChatPopup){
					mDataAll.remove(p);
				}
			}
			// Two argument lists, one for each popup type matched by type=?.
			List<List<String>> list = new ArrayList<List<String>>();
			List<String> l = new ArrayList<String>();
			l.add(Popup.getType(ChatPopup.class));
			List<String> l1 = new ArrayList<String>();
			l1.add(Popup.getType(ChatGroupPopup.class));
			list.add(l);
			list.add(l1);
			SQLiteManager.getInstance(mContext).delete(PopupDao.class, " type=?", list);
		}
	}
	
	public void checkGroupsPopup() {
		synchronized (mDataAll) {
			ChatGroupManager cgm = ChatGroupManager.getInstance(mContext);
			SQLiteManager sqm = SQLiteManager.getInstance(mContext);
			for(Popup p : mDataAll) {
				if(p instanceof ChatGroupPopup) {
					GroupItem groupItem = cgm.getGroup(p.getId());
					if(groupItem != null){
						// The title is replaced only while it still equals the group id, so a name
						// set elsewhere is kept.
						if(groupItem.getGroupId().equals(p.getContentTitle())) {
						   p.setContentTitle(groupItem.getGroupName());
						}
					}else{
						// Groups no longer known locally are dropped from memory and from the
						// database.
						mDataAll.remove(p);
						Class<PopupDao> c = PopupDao.class;
						String type = Popup.getType(ChatGroupPopup.class);
						sqm.delete(c, "id=? and type=?", new String[]{p.getId(), type});
					}
				}
			}
		}
	}
	
	public int indexOf(String id, String popupType) {
		synchronized (mDataAll) {
			// Matches through Popup.equals against a probe built from the id and type.
			return mDataAll.indexOf(new Popup(id, popupType));
		}
	}
	
	public Popup findPopup(String id, String popupType) {
		int index = indexOf(id, popupType);
		return index != -1 ? getPopup(index) : null;
	}
	
	public Popup getPopup(int index) {
		synchronized (mDataAll) {
			// An index at or above the size returns null. A negative index still throws, so
			// findPopup checks for -1 first.
			return mDataAll.size() <= index ? null : mDataAll.get(index);
		}
	}
	
	public void addPopup(Popup pop) {
		synchronized (mDataAll) {
			if(pop != null && mDataAll.indexOf(pop) == -1) {
				mDataAll.add(pop);
			}
		}
		
	}
	
	public void addPopups(List<Popup> pops) {
		synchronized (mDataAll) {
			if(pops != null && !pops.isEmpty()) {
				mDataAll.addAll(pops);
			}
		}
	}
	
	public List<Popup> getPopups() {
		synchronized (mDataAll) {
			// This is a read-only view of the live list, not a copy, so later changes show through
			// it.
			return Collections.unmodifiableList(mDataAll);
		}
	}
	
	public void remove(Popup pop) {
		synchronized (mDataAll) {
			mDataAll.remove(pop);
		}
	}
	
	public void remove(int pos) {
		synchronized (mDataAll) {
			mDataAll.remove(pos);
		}
	}
	
	public synchronized void addFilter(Popup popup){
		if(filters.indexOf(popup) == -1){
			filters.add(popup);
		}
		
	}
	
	public synchronized void removeFilter(Popup popup) {
		filters.remove(popup);
	}
	
	public boolean isFilter(Popup popup) {
		// Filters match by Popup.equals, so any popup equal to a filtered one is suppressed.
		return filters.indexOf(popup) != -1;
	}
	
	/**
	 * Affects showPopup only. Unread increments and counts still use the per-popup filters.
	 */
	public void filterAll(boolean isFilter) {
		isFilterAll = isFilter;
	}
}
