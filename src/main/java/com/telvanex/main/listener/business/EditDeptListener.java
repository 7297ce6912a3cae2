/*
 * Renames a department locally when an edit message arrives. Only departments already in the local
 * department table are handled. The new name is set on the in-memory node, or on the stored row
 * when memory holds none. The change is then broadcast with the department and parent ids and
 * saved.
 */
package com.telvanex.main.listener.business;

import android.content.Intent;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.DepartmentDao;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.model.Node;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

/**
 * 组织结构更改
 *
 */
public class EditDeptListener implements BMListener {
    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        String jsonBody = businessMessage.getBody();
        JSONObject json = Utils.tryParse(jsonBody);
        // 通过部门id刷新部门
        if (json == null) {
            return;
        }
        final OrganNodeManager onm = OrganNodeManager.getInstance(WeApp.get());
        SQLiteManager sm = SQLiteManager.getInstance(WeApp.get());
        final String deptId = json.optString("fafa_deptid");
        // 本地部门列表的数据是否存在
        Node dept = (Node) sm.querySingle(DepartmentDao.class, "dept_id=?", new String[]{ deptId });
        if (dept == null) {
            // 本地数据库部门列表没有,则不处理
            return;
        }
        // 更新内存,并发送部门刷新的通知
        Node node = onm.getDept(deptId);
        if (node == null) {
            node = dept;
        }
        // A missing dept_name sets an empty name, because optString returns an empty string.
        node.setNodeName(json.optString("dept_name"));
        // 发送广播,刷新部门名称
        Intent intent = new Intent("com.telvanex.main.ACTION_ORGAN_EDIT_DEPT");
        intent.putExtra("key_dept_id", deptId);
        intent.putExtra("key_dept_name", json.optString("dept_name"));
        intent.putExtra("key_parent_dept_id", json.optString("pid"));
        WeUtils.sendBroadcast(intent);
        // 更新本地数据库
        sm.save(DepartmentDao.class, node);
    }
}
