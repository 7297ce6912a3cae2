/*
 * Keeps local organisation data in step when a department's membership changes. The department id
 * comes from fafa_deptid in the JSON body, and for a removeStaff caption the chat popup for
 * fafa_jid is removed first. If OrganNodeManager does not hold the department in memory, nothing
 * more happens. Otherwise the department and then its employees are reloaded from the server, with
 * an organisation refresh broadcast after each success. When the employee load ends, on either
 * outcome, delete is called with a null condition on the department and employee DAOs.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.DepartmentDao;
import com.telvanex.main.data.dao.im.EmployeeDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.Node;
import com.telvanex.main.model.popup.ChatPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class DeptMemberChangeListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        String jsonBody = businessMessage.getBody();
        JSONObject json = Utils.tryParse(jsonBody);
        // 通过部门id刷新部门及所有部门成员
        if (json == null) {
            return;
        }
        final OrganNodeManager onm = OrganNodeManager.getInstance(WeApp.get());
        final String deptId = json.optString("fafa_deptid");

        // The popup removal runs before the in-memory check, so it happens even for departments
        // not held here.
        if ("removeStaff".equals(businessMessage.getCaption())) {
            PopupManager pm = PopupManager.getInstance(WeApp.get());
            String jid = json.optString("fafa_jid");
            Popup pop = pm.findPopup(jid, Popup.getType(ChatPopup.class));
            if (pop != null) {
                pm.delPopup(pop);
            }
        }
        Node node = onm.getDept(deptId);
        // Only departments already in memory are refreshed; for any other department the handler
        // stops here.
        if (node == null) {
            return;
        }
        final String bareid = AppManager.getInstance(WeApp.get()).getBareAddress();
        OrganNodeManager.IQueryCallback queryEmployee = new OrganNodeManager.IQueryCallback() {
            @Override
            public void onQuerySuccess(String dept) {
                // 通知界面通讯录通知
                Intent intent = new Intent("com.telvanex.main.ACTION_ORGAN_REFRESH");
                intent.putExtra("key_dept_id", dept);
                WeUtils.sendBroadcast(intent);
                // On success the database deletes run only after the refresh broadcast has gone
                // out.
                SQLiteManager.getInstance(WeApp.get()).delete(DepartmentDao.class, null, new String[] {});
                SQLiteManager.getInstance(WeApp.get()).delete(EmployeeDao.class, null, new String[] {});
            }

            @Override
            public void onQueryFailure(String s, OrganNodeManager.QueryError queryError) {
                SQLiteManager.getInstance(WeApp.get()).delete(DepartmentDao.class, null, new String[] {});
                SQLiteManager.getInstance(WeApp.get()).delete(EmployeeDao.class, null, new String[] {});
            }
        };
        OrganNodeManager.IQueryCallback queryDept = new OrganNodeManager.IQueryCallback() {
            @Override
            public void onQuerySuccess(String dept) {
                // 通知界面通讯录通知
                Intent intent = new Intent("com.telvanex.main.ACTION_ORGAN_REFRESH");
                intent.putExtra("key_dept_id", dept);
                WeUtils.sendBroadcast(intent);
                onm.loadEmployeeFromServer(MainService.getService(), deptId, queryEmployee);
            }

            @Override
            public void onQueryFailure(String s, OrganNodeManager.QueryError queryError) {
                // A failed department load still moves on to the employee load, so the employee
                // callback and its deletes still run.
                onm.loadEmployeeFromServer(MainService.getService(), deptId, queryEmployee);
            }
        };
        onm.loadDeptFromServer(MainService.getService(), deptId, bareid, queryDept);

    }
}
