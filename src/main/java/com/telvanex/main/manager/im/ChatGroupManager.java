/*
 * Keeps a process-wide, in-memory list of chat groups and fills it from the local table or from
 * the server. One instance, created by getInstance and dropped by clearup, owns a copy-on-write
 * list. loadFromDB, loadFromServer and searchGroup all add through addGroup, which keeps out
 * circle groups the user's role may not view and skips duplicates. loadFromServer sends an
 * asynchronous group query and, when the reply carries items, replaces both the table and the
 * list. It then broadcasts a change and refreshes the popups, and sLoaded reports whether such a
 * reply has been handled since the last reset.
 */
package com.telvanex.main.manager.im;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.text.TextUtils;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.extension.group.GroupInfo;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.iq.group.QueryGroupIQ;
import com.telvanex.core.xmpp.iq.group.SearchGroupIQ;
import com.telvanex.main.data.dao.VersionDao;
import com.telvanex.main.data.dao.im.ImChatGroupDao;
import com.telvanex.main.data.dao.msgcenter.GroupMsgSetDao;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.GroupMsgSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class ChatGroupManager {

    public static final String DEFAULT_GROUP = "defaultgroup";
    public static final String GROUP_CLASS_IM = "im";
    public static final String GROUP_CLASS_MEET = "meeting";
    public static final String GROUP_CLASS_CIRCLEGROUP = "circlegroup";
    public static final String GROUP_CLASS_DISCUSSGROUP = "discussgroup";

    public static final String GROUP_ROLE_OWNER = "owner";
    public static final String GROUP_ROLE_MANAGER = "manager";
    public static final String GROUP_ROLE_NORMAL = "normal";

    /**
     * The list is copy-on-write, so readers can iterate without a lock; the synchronized blocks
     * only keep check-then-add steps such as contains followed by add atomic against each other.
     */
    private List<GroupItem> mData;
    private Context mContext;

    private static volatile ChatGroupManager sChatGroupClusterManager;

    private static boolean sLoaded = false;

    public static boolean IsLoaded() {
        return sLoaded;
    }

    /**
     * Double-checked locking on the volatile field; only the context from the first call after a
     * clearup is kept, and later arguments are ignored.
     */
    public static ChatGroupManager getInstance(Context context) {
        if (sChatGroupClusterManager == null) {
            synchronized (ChatGroupManager.class) {
                if (sChatGroupClusterManager == null) {
                    sChatGroupClusterManager = new ChatGroupManager(context);
                }
            }
        }
        return sChatGroupClusterManager;
    }
    
    /**
     * Returns true only when a GroupMsgSet row exists for the group and its flag is exactly "1".
     * For example, flag "1" becomes "true" and parses to true, while "0", null, a missing row or
     * an empty id all give false.
     */
    public boolean isDNDMsg(String grid) {
    	if (TextUtils.isEmpty(grid)) {
    		return false;
    	}
    	SQLiteManager sqm = SQLiteManager.getInstance(mContext);
    	GroupMsgSet groupMsgSet = (GroupMsgSet) sqm.querySingle(GroupMsgSetDao.class, "group_id=?", new String[]{grid});
    	String MSGSTATUES = null;
    	if(groupMsgSet!=null){
    		MSGSTATUES = groupMsgSet.getGroupMsgFlag();
    		if("1".equals(MSGSTATUES)){
    			MSGSTATUES = "true";
    		}else {
				MSGSTATUES = "false";
			}
    	}else {
			MSGSTATUES = "false";
		}
    	return Boolean.parseBoolean(MSGSTATUES);
    }

    private ChatGroupManager(Context context) {
        mContext = context;
        mData = new CopyOnWriteArrayList<GroupItem>();
    }

    /**
     * The next getInstance then builds a fresh, empty manager that has to be loaded again.
     */
    public static void clearup() {
        sLoaded = false;
        sChatGroupClusterManager = null;
    }

    /**
     * Each row goes through addGroup, so the circle-group role check and the duplicate skip also
     * apply to stored data.
     */
    public void loadFromDB(SQLiteManager sqm) {
        mData.clear();
        List<GroupItem> items = (List<GroupItem>) sqm.query(ImChatGroupDao.class, null, null);
        for(GroupItem item : items) {
            addGroup(item);
        }
    }

    public void loadFromServer(IWeCoreService service) {
        sLoaded = false;
        final SQLiteManager sqm = SQLiteManager.getInstance(mContext);
        VersionDao.getVersion(sqm, "im_chatgroup");
        QueryGroupIQ disco = new QueryGroupIQ();
        disco.setType(IQ.Type.GET);
        try {
            // Returns at once; the list is updated later, on the callback thread.
            service.sendPacketWithResponse(disco, new IPacketReceiver.Stub() {
                @Override
                public void onRecivePacket(Packet packet) throws RemoteException {
                    if (packet != null && packet.getError() == null) {
                        PacketExtension pe = packet.getExtension("groupinfo", "http://im.fafacn.com/namespace/group");
                        if (pe instanceof GroupInfo) {
                            GroupInfo dItems = (GroupInfo) pe;
                            List<GroupItem> its = dItems.getItems();
                            // An empty reply leaves the table and the list untouched, though its
                            // version is still saved. A non-empty reply is a full replacement, so
                            // both are wiped first.
                            if (its.size() > 0) {
                                sqm.delete(ImChatGroupDao.class, null, new String[]{});
                                mData.clear();
                            }
                            for (GroupItem item : its) {
                                // After the wipe, contains only finds items that appeared earlier
                                // in the same reply, so a repeat updates the first copy in place.
                                if(mData.contains(item)) {
                                    updateGroup(item);
                                } else {
                                    addGroup(item);
                                }
                            }
                            // Every reply item is saved, including circle groups that addGroup
                            // kept out of memory.
                            sqm.save(ImChatGroupDao.class, its);
                            VersionDao.saveVersion(sqm, "im_chatgroup", dItems.getVer());
                        }
                        mContext.sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));

                        //更新Popup
                        PopupManager popupManager = PopupManager.getInstance(mContext);
                        popupManager.checkGroupsPopup();
                        popupManager.notifyDataSetChanged();

                        sLoaded = true;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 查找群组用*/
    public void searchGroup(IWeCoreService service, String groupId) {
        SearchGroupIQ searchGroup = new SearchGroupIQ();
        searchGroup.setGroupId(groupId);
        searchGroup.setType(IQ.Type.GET);
        try {
            // Blocks until the reply arrives and uses only its first item, which is saved to the
            // table even when addGroup filters it out of memory. Any exception is printed and
            // swallowed.
            Packet packet = service.sendPacketWithResult(searchGroup);
            List<GroupItem> list = new ArrayList<GroupItem>();
            if (packet != null && packet.getError() == null) {
                PacketExtension pe = packet.getExtension("groupinfo", "http://im.fafacn.com/namespace/group");
                if (pe instanceof GroupInfo) {
                    GroupInfo chatItems = (GroupInfo) pe;
                    list.addAll(chatItems.getItems());
                    if(!list.isEmpty()){
                        addGroup(list.get(0));
                        SQLiteManager.getInstance(mContext).save(ImChatGroupDao.class,list.get(0));
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }


    public void addGroup(GroupItem item) {
        synchronized(mData) {
            // Circle groups are admitted only when RoleManager grants EN_CIRCLE_VIEW, while other
            // classes skip that check; a second add of the same group does nothing.
            if ((!item.getGroupClass().equals(GROUP_CLASS_CIRCLEGROUP)
                    || RoleManager.getInstance(mContext).checkRole("EN_CIRCLE_VIEW"))
                    && !mData.contains(item)) {
                mData.add(item);
            }
        }
    }

    public GroupItem getGroup(String groupId) {
        synchronized(mData) {
            // The lookup builds a probe that carries only the id, so it relies on GroupItem
            // equality matching by group id; returns null when nothing matches.
            GroupItem item = new GroupItem();
            item.setGroupId(groupId);
            int idx = mData.indexOf(item);
            return idx > -1 ? mData.get(idx) : null;
        }
    }

    public void removeGroup(GroupItem item) {
        synchronized(mData) {
            mData.remove(item);
        }
    }

    public void removeGroup(String groupId) {
        GroupItem item = new GroupItem();
        item.setGroupId(groupId);
        removeGroup(item);
    }

    public void updateGroup(GroupItem item) {
        // Copies the fields into the stored instance instead of replacing it, so references
        // already handed out see the new values. Does nothing when the id is not in the list.
        GroupItem i = getGroup(item.getGroupId());
        if(i != null) {
            i.setGroupName(item.getGroupName());
            i.setGroupClass(item.getGroupClass());
            i.setGroupDesc(item.getGroupDesc());
            i.setGroupPost(item.getGroupPost());
            i.setAddMemberMethod(item.getAddMemberMethod());
            i.setStart(item.getStart());
            i.setCreator(item.getCreator());
            i.setGroupLogo(item.getGroupLogo());
            i.setGroupNumber(item.getGroupNumber());
            i.setGroupMaxNumber(item.getGroupMaxNumber());
            i.setGroupManagers(item.getGroupManagers());
        }
    }

    /**
     * Appends the list as given, without the role filter or duplicate check that addGroup applies;
     * null or empty input is ignored.
     */
    public void addGroups(List<GroupItem> list){
        synchronized(mData) {
            if(null == list || list.size() == 0){
                return;
            }
            mData.addAll(list);
        }
    }

    public List<GroupItem> getGroups() {
        // Read-only view of the live list, not a copy: later changes show through, and each
        // iterator walks a snapshot taken when it is created.
        return Collections.unmodifiableList(mData);
    }

}
