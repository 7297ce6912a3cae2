/*
 * Handles a group-deletion notice addressed to the current account. It drops the group from the
 * in-memory group manager, broadcasts the change, deletes the group's stored row and chat
 * messages, shows a toast naming the group and removes its chat-group popup. A notice with no
 * item, aimed at another account or naming a group not known locally is ignored.
 */
package com.telvanex.main.listener.packet;

import android.content.Intent;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.group.DeleteGroup;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImChatGroupDao;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class DeleteGroupListener extends WePacketListener {
    @Override
    public void process(Packet packet) {
        PacketExtension packetExtension = packet.getExtension("deletegroup", "http://im.fafacn.com/namespace/group");
        if (packetExtension instanceof DeleteGroup) {
            String to = packet.getTo();
            ChatGroupManager cgm = ChatGroupManager.getInstance(WeApp.get());

            DeleteGroup deleteGroupPresence = (DeleteGroup) packetExtension;
            if (deleteGroupPresence.getItem() == null) {
                return;
            }

            // The comparison is on bare addresses, so a notice sent to any resource of this
            // account qualifies.
            if (StringUtils.parseBareAddress(to).equals(AppManager.getInstance(WeApp.get()).getBareAddress())) {

                String groupid = deleteGroupPresence.getItem().getGroupId();
                // The group is read before it is removed, so its name is still available for the
                // toast.
                GroupItem item = cgm.getGroup(groupid);
                if (item == null) {
                    return;
                }
                String s = WeApp.get().getResources().getString(R.string.msg_delete_chatgroup);
                cgm.removeGroup(groupid);
                // Two broadcasts follow: a general group-list change, then a deletion intent
                // carrying the group id under chat_id.
                WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CHATGROUP_CHANGED"));
                Intent intent = new Intent("com.telvanex.main.action.ACTION_DELETE_GROUP");
                intent.putExtra("chat_id", groupid);
                WeUtils.sendBroadcast(intent);

                SQLiteManager.getInstance(WeApp.get()).delete(ImChatGroupDao.class, "groupid=?", new String[]{groupid});
                SQLiteManager.getInstance(WeApp.get()).delete(ImMessageDao.class, "msg_bareid=?", new String[]{groupid});

                // The localized string is a format pattern filled with the deleted group's name.
                MainService.toast(String.format(s, item.getGroupName()));

                PopupManager pm = PopupManager.getInstance(WeApp.get());
                Popup pop = pm.findPopup(groupid, Popup.getType(ChatGroupPopup.class));
                if (pop != null) {
                    pm.delPopup(pop);
                }
            }
        }
    }
}
