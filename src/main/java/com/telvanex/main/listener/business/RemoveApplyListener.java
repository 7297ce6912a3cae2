/*
 * Reacts to a business message that withdraws a join-enterprise application. For a public account,
 * which keeps no application list, it clears the pending-apply flag and tells listeners the join
 * status changed. For any other account it reads a node id from the JSON body, marks the stored
 * application for that node and saves it, then refreshes the application manager's observers.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.JoinEntApplyDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.EntApplyManager;
import com.telvanex.main.model.JoinEntInfo;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class RemoveApplyListener implements BMListener{

    @Override
    public void process(Packet packet, BusinessMessage bm) {
        //共有账号没有这种列表
        String publicUser  = AppManager.getInstance(WeApp.get()).getLoginSettings().getPublicUser();
        if (publicUser.equals("1")){
            // The flag is cleared and the broadcast sent only when the flag was set, so a repeated
            // removal message broadcasts nothing.
            if (AppManager.getLoginSettings().isJionApply()){
                AppManager.getInstance(WeApp.get()).getLoginSettings().setJionApply(false);
                Intent intent = new Intent("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE");
                WeUtils.sendBroadcast(intent);
            }
        }else{
            JSONObject jsonObject = Utils.tryParse(bm.getBody());
            // The body must parse as JSON and carry a non-empty node_id; otherwise the method
            // returns before any lookup or notification.
            if (jsonObject==null || WeUtils.isEmptyOrNull(jsonObject.optString("node_id"))) return;
            EntApplyManager entApplyManager = EntApplyManager.getInstance(WeApp.get());
            JoinEntInfo joinEntInfo = entApplyManager.getJoinEntInfo(jsonObject.optString("node_id"));
            if (joinEntInfo!= null){
                joinEntInfo.setStatus("-1");//-1表示被删除
                // The record is saved back to the same store the application list is read from.
                SQLiteManager.getInstance(WeApp.get()).save(JoinEntApplyDao.class, joinEntInfo);
            }
            // Observers are notified even when no application matched the node id.
            entApplyManager.notifyDataSetChanged();
        }
    }
}
