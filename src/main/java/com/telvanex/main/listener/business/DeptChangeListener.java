/*
 * Refreshes one department and its members from the server when a department-change message
 * arrives. The "pid" field of the JSON body names the department. The department is loaded first
 * and its employees second, and each successful load broadcasts an organisation refresh so screens
 * can redraw. A body that does not parse is ignored.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class DeptChangeListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        String jsonBody = businessMessage.getBody();
        JSONObject json = Utils.tryParse(jsonBody);
        // 通过部门id刷新部门及所有部门成员
        if (json == null) {
            return;
        }
        final OrganNodeManager onm = OrganNodeManager.getInstance(WeApp.get());
        final String deptId = json.optString("pid");
        final String bareId = AppManager.getInstance(WeApp.get()).getBareAddress();
        // Last step of the chain; a failed employee load is dropped without notifying anyone.
        OrganNodeManager.IQueryCallback queryEmployee = new OrganNodeManager.IQueryCallback() {
            @Override
            public void onQuerySuccess(String dept) {
                // 通知界面通讯录通知
                Intent intent = new Intent("com.telvanex.main.ACTION_ORGAN_REFRESH");
                intent.putExtra("key_dept_id", dept);
                WeUtils.sendBroadcast(intent);
            }

            @Override
            public void onQueryFailure(String s, OrganNodeManager.QueryError queryError) {

            }
        };
        // Employees are loaded after the department whether the department load succeeds or fails,
        // so a failed department query still refreshes the members.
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
                onm.loadEmployeeFromServer(MainService.getService(), deptId, queryEmployee);
            }
        };
        // Starts the chain, sending the current user's bare address with the department query.
        onm.loadDeptFromServer(MainService.getService(), deptId, bareId, queryDept);
    }
}
