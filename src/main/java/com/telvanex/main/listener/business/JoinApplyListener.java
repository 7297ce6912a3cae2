/*
 * Turns a join-application business message into a pending JoinEntInfo record for non-public
 * users. The JSON body is mapped onto the record, and the record's node_id is used to skip
 * duplicates. Only the first message for a given node_id is saved, added to EntApplyManager and
 * announced. The announcement bumps the shared join-apply popup's counter, updates its texts,
 * shows and persists it, and raises a notification.
 */
package com.telvanex.main.listener.business;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.JoinEntApplyDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.EntApplyManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.JoinEntInfo;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.popup.JoinEntApplyPopup;
import com.telvanex.main.model.popup.Popup;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class JoinApplyListener implements BMListener {

    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        AppManager.getInstance(WeApp.get());
        LoginSettings loginSettings = AppManager.getLoginSettings();

        // 零账号不在此处理申请信息
        if (!loginSettings.getPublicUser().equals("1")) {
            PopupManager pm = PopupManager.getInstance(WeApp.get());
            EntApplyManager entApplyManager = EntApplyManager.getInstance(WeApp.get());

            String contentTitle = WeApp.get().getString(R.string.txt_my_task);
            // The shared popup is looked up or created before the body is parsed. If parsing
            // fails, a newly created popup is simply discarded.
            Popup popup = pm.findPopup(JoinEntApplyPopup.ID, Popup.getType(JoinEntApplyPopup.class));

            if (popup == null) {
                popup = new JoinEntApplyPopup(JoinEntApplyPopup.ID, Popup.getType(JoinEntApplyPopup.class));
            }

            JSONObject obj = Utils.tryParse(businessMessage.getBody());
            if (obj == null) {
                return;
            }

            JoinEntInfo joinEntInfo = new JoinEntInfo();
            joinEntInfo.setEno(obj.optString("eno"));
            joinEntInfo.seteName(obj.optString("ename"));
            joinEntInfo.setLogo(obj.optString("logo_path"));
            joinEntInfo.setSubmitDate(obj.optString("submit_date"));
            joinEntInfo.setHttp(obj.optString("http"));
            joinEntInfo.setNodeId(obj.optString("node_id"));
            joinEntInfo.setNodeName(obj.optString("node_name"));
            joinEntInfo.setStatus(obj.optString("status"));
            joinEntInfo.setWfId(obj.optString("wf_id"));
            joinEntInfo.setWfName(obj.optString("wf_name"));
            // Unlike JoinAgreeListener, the user name comes from "nick_name" and the content from
            // "content".
            joinEntInfo.setUserName(obj.optString("nick_name"));
            joinEntInfo.setContent(obj.optString("content"));
            joinEntInfo.setOperationFlag(0);

            ((JoinEntApplyPopup) popup).setApplyUser(joinEntInfo.getUserName());
            SQLiteManager sqliteManager = SQLiteManager.getInstance(WeApp.get());

            // Duplicates are detected by counting saved rows with the same node_id. A repeated
            // message for node_id "7" finds count 1 and is skipped entirely: nothing is saved, the
            // counter is not bumped and no notification is raised.
            int count = sqliteManager.getCount(JoinEntApplyDao.class, "node_id=?", new String[]{joinEntInfo.getNodeId()});

            if (count <= 0) {
                sqliteManager.save(JoinEntApplyDao.class, joinEntInfo);
                entApplyManager.add(joinEntInfo);
                entApplyManager.notifyDataSetChanged();
                // The counter is raised by one only for a new application, so it counts distinct
                // node_ids received.
                popup.setNum(popup.getNum() + 1);
                popup.setContentTitle(contentTitle);
                popup.setContentText(joinEntInfo.getContent());
                popup.setDate(System.currentTimeMillis());
                popup.setOperationTime(System.currentTimeMillis());
                pm.addPopup(popup);
                pm.showPopup(popup);
                pm.notifyDataSetChanged();
                sqliteManager.save(PopupDao.class, popup);
                // The notification is raised only after the record and popup are both saved.
                WeUtils.notifyBusinessMessage(packet, businessMessage);
            }
        }
    }
}
