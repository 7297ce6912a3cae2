/*
 * Handles a rejected join request. For a public user with a pending application, it clears that
 * pending flag and broadcasts a join-status change. For other users, it marks the stored
 * JoinEntInfo matching the body's node_id with status "0" and saves it. It then refreshes
 * EntApplyManager's listeners, provided the body parsed and node_id was non-empty.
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

public class JoinRejectListener implements BMListener {

    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        AppManager.getInstance(WeApp.get());

        if (AppManager.getLoginSettings().getPublicUser().equals("1")) {
            // The broadcast goes out only when the flag was set. Repeated rejections for the same
            // user therefore send at most one broadcast until the flag is set again.
            if (AppManager.getLoginSettings().isJionApply()) {
                AppManager.getInstance(WeApp.get());
                AppManager.getLoginSettings().setJionApply(false);
                WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE"));
            }
        } else {
            JSONObject obj = Utils.tryParse(businessMessage.getBody());
            if (obj != null && !WeUtils.isEmptyOrNull(obj.optString("node_id"))) {
                EntApplyManager entApplyManager = EntApplyManager.getInstance(WeApp.get());
                JoinEntInfo joinEntInfo = entApplyManager.getJoinEntInfo(obj.optString("node_id"));
                if (joinEntInfo != null) {
                    // Status "0" marks a rejection, while JoinAgreeListener sets "1" on approval.
                    joinEntInfo.setStatus("0");
                    SQLiteManager.getInstance(WeApp.get()).save(JoinEntApplyDao.class, joinEntInfo);
                }
                // Listeners are notified even when no record matched the node_id.
                entApplyManager.notifyDataSetChanged();
            }
        }

    }
}
