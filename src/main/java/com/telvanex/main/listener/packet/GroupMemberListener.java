/*
 * Applies group-membership changes pushed in a group-member packet extension to the local member
 * table, one item at a time. An item in state "add" is saved and the group list is reloaded from
 * the server. An item in state "delete" is removed from the table. When the removed member is
 * someone other than the logged-in user, the user also sees a toast, the group list is reloaded
 * and an exit-group broadcast goes out. Items in any other state are ignored.
 */
package com.telvanex.main.listener.packet;

import android.content.Intent;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.group.GroupMember;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.GroupMemberDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.service.MainService;

import java.util.List;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;

public class GroupMemberListener extends WePacketListener {
	
	@Override
	public void process(Packet packet) {
		// The extension is looked up by element name and namespace. A null result, or one of
		// another type, fails the instanceof check below, so the packet is dropped.
		PacketExtension packetExtension = packet.getExtension("groupmember", "http://im.fafacn.com/namespace/group");
		if(packetExtension instanceof GroupMember) {
			List<GroupMember.Item> itemList = ((GroupMember)packetExtension).getItems();
			ChatGroupManager cm = ChatGroupManager.getInstance(WeApp.get());
			SQLiteManager sqLiteManager = SQLiteManager.getInstance(WeApp.get());
			if(itemList.size()>0){
				AppManager appManager = AppManager.getInstance(WeApp.get());
				for (GroupMember.Item item : itemList){
					// 添加群成员
					if("add".equals(item.getState())){
						// The member is saved before the reload, so the local row exists whatever
						// the reload does.
						sqLiteManager.save(GroupMemberDao.class, item);
						
						// Reloads the whole group list once per added item, so a packet with three
						// adds starts three reloads.
						cm.loadFromServer(MainService.getService());
					}
					// 移除群成员
					else if("delete".equals(item.getState())){
						// Compares bare addresses, so the resource part of either id does not
						// matter. When the user's own membership is removed, the toast, reload and
						// broadcast are skipped, but the local row is still deleted below.
						if(!WeUtils.jidToBareAddr(item.getEmployeeId())
								.equals(appManager.getBareAddress())) {
							// The group name is read from the manager's current data before the
							// reload that follows.
							String grName = cm.getGroup(item.getGroupId()).getGroupName();
							String tip = WeApp.get().getString(R.string.tip_group_member_exit);
							MainService.toast(String.format(tip, item.getEmployeeNick(), grName));
							cm.loadFromServer(MainService.getService());
							Intent intent = new Intent("com.telvanex.main.action.ACTION_EXIT_GROUP");
							// Receivers get the member id exactly as it came in the item, not
							// reduced to a bare address.
							intent.putExtra("key_bareid", item.getEmployeeId());
							WeUtils.sendBroadcast(intent);
						}
						// The row is matched on both group id and employee id, so the same
						// employee's rows in other groups are kept.
						sqLiteManager.delete(GroupMemberDao.class, "group_id=? and employee_id=?", new String[]{item.getGroupId(),item.getEmployeeId()});
					}
				}
			}
		}
	}
	
	private void showNoticy(GroupMember.Item item){
		String s = "您已被邀请加入群[%s]";
		MainService.toast(String.format(s,item.getGroupName()));
	}
}
