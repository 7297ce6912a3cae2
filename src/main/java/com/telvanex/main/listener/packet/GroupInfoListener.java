/*
 * Applies a group-information update. Each listed group is written into the in-memory group
 * manager and its member list is requested from the server. Then the whole list is stored, two
 * change broadcasts go out, and any existing chat-group popup is retitled with the group's current
 * name. Member replies arrive through a callback that replaces the group's stored members and
 * saves the version reported with them.
 */
package com.telvanex.main.listener.packet;

import android.content.Intent;
import android.os.RemoteException;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.extension.group.GroupInfo;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.extension.group.GroupMember;
import com.telvanex.core.xmpp.iq.group.QueryMemberIQ;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.VersionDao;
import com.telvanex.main.data.dao.im.GroupMemberDao;
import com.telvanex.main.data.dao.im.ImChatGroupDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class GroupInfoListener extends WePacketListener {
    @Override
    public void process(Packet packet) {
        SQLiteManager sqm = SQLiteManager.getInstance(WeApp.get());
        PacketExtension packetExtension = packet.getExtension("groupinfo", "http://im.fafacn.com/namespace/group");
        if (packetExtension instanceof GroupInfo) {
            ChatGroupManager cgm = ChatGroupManager.getInstance(WeApp.get());
            List<GroupItem> list = ((GroupInfo) packetExtension).getItems();
            // A null or empty list changes nothing and sends no broadcast.
            if (list != null && !list.isEmpty()) {
                for (GroupItem item : list) {
                    cgm.updateGroup(item);
                    // Member requests are sent per group inside the loop. A failure for one group
                    // is caught in the helper, so the later groups are still processed.
                    loadGroupMemberInfoFromServer(sqm, item.getGroupId());
                }
                SQLiteManager.getInstance(WeApp.get()).save(ImChatGroupDao.class, list);
                WeApp.get().sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));

                WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_GROUP_INFO_CHANGED"));

                PopupManager pm = PopupManager.getInstance(WeApp.get());
                // Every group's popup title in the packet is refreshed.
                for (GroupItem item : list) {
                    Popup pop = pm.findPopup(item.getGroupId(), Popup.getType(ChatGroupPopup.class));

                    if (pop != null) {
                        pop.setContentTitle(item.getGroupName());
                        // The popup list is refreshed once for each popup that was found and
                        // retitled.
                        pm.notifyDataSetChanged();

                        SQLiteManager.getInstance(WeApp.get()).save(PopupDao.class, pop);
                    }
                }
            }
        }
    }

    private void loadGroupMemberInfoFromServer(final SQLiteManager sqm, final String groupId) {
        // The version key joins a fixed prefix and the group id, so group 42 gives groupmember42;
        // the same key is rebuilt when the version is saved.
        final String key = "groupmember" + groupId;
        VersionDao.getVersion(sqm, key);
        QueryMemberIQ disco = new QueryMemberIQ();
        disco.setGroupId(groupId);
        disco.setType(IQ.Type.GET);

        try {
            MainService.getService().sendPacketWithResponse(disco, new IPacketReceiver.Stub() {
                @Override
                public void onRecivePacket(Packet packet) throws RemoteException {
                    final PacketExtension pe;
                    // A null reply, an error reply or a reply without a GroupMember extension
                    // leaves the stored members and version untouched.
                    if (packet != null && packet.getError() == null) {
                        pe = packet.getExtension("groupmember", "http://im.fafacn.com/namespace/group");
                        if (pe == null || !(pe instanceof GroupMember)) {
                            return;
                        }
                        GroupMember gMemberItems = ((GroupMember) pe);
                        String version = gMemberItems.getVer();
                        List<GroupMember.Item> it = gMemberItems.getItems();
                        List<GroupMember.Item> list = new ArrayList<>();
                        // All stored members of the group are deleted before the reply's items are
                        // saved, so the table mirrors the server list instead of merging with it.
                        // The version is written only after the members.
                        sqm.delete(GroupMemberDao.class, "group_id=?", new String[]{groupId});
                        for (GroupMember.Item mItem : it) {
                            list.add(mItem);
                        }
                        sqm.save(GroupMemberDao.class, list);
                        VersionDao.saveVersion(sqm, "groupmember" + groupId, version);

                    }
                }
            });
        } catch (Exception e) {
            // Any exception while sending is printed and swallowed, leaving the cached members as
            // they were.
            e.printStackTrace();
        }
    }

}
