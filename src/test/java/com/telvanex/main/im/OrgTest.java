package com.telvanex.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.OrgSearchActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.data.dao.im.DepartmentDao;
import com.telvanex.main.data.dao.im.EmployeeDao;
import com.telvanex.main.fragment.SelectOrgWidget;
import com.telvanex.main.fragment.app.SelectDepartmentWidget;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Jobs 13 and 14: the organisation tree and staff search; picking people and departments in a form. */
public class OrgTest extends ImTest {

    private ListView orgList(Activity a) throws Exception {
        final ListView lv = a.findViewById(R.id.org_list);
        until("the departments are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Engineering") && rows(lv).contains("Sales");
            }
        });
        return lv;
    }

    @Test
    public void orgTreeOpensDepartmentStaff() throws Exception {
        final ListView lv = orgList(openPortal("w_orglist"));
        tap(lv, "Engineering");
        until("engineering's staff are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Bob Li") && rows(lv).contains("Carol Wu") && !rows(lv).contains("Sales");
            }
        });
        assertTrue(db.getCount(DepartmentDao.class, null, null) >= 3);
        assertEquals(2, db.getCount(EmployeeDao.class, "dept_id=?", new String[]{"d102"}));
    }

    @Test
    public void staffSearchOpensChat() throws Exception {
        Activity a = host.launch(new Intent(app, OrgSearchActivity.class));
        ((EditText) a.findViewById(R.id.search_content)).setText("Carol");
        final ListView lv = a.findViewById(R.id.friendList);
        until("carol is found", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Carol Wu");
            }
        });
        tap(lv, "Carol Wu");
        host.run(300);
        Activity chat = host.top();
        assertTrue(chat.getClass().getName(), chat instanceof ChatSingleActivity);
        assertEquals(CAROL, chat.getIntent().getStringExtra("chat_id"));
    }

    @Test
    public void pickedPeopleAreTheFormValue() throws Exception {
        Activity a = openPortal("w_selectorguser");
        final ListView lv = orgList(a);
        tap(lv, "Engineering");
        until("engineering's staff are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Bob Li");
            }
        });
        row(lv, "Bob Li").findViewById(Utils.generateId("select_bnt")).performClick();
        a.findViewById(Utils.generateId("save")).performClick();
        Object value = fragment(a, SelectOrgWidget.class).getValue();
        assertEquals("[{\"jid\":\"" + BOB + "\",\"nick_name\":\"Bob Li\"}]", String.valueOf(value));
    }

    @Test
    public void pickedDepartmentsAreTheFormValue() throws Exception {
        Activity a = openPortal("w_selectdept");
        ListView lv = orgList(a);
        row(lv, "Sales").findViewById(Utils.generateId("checked_bar")).performClick();
        Object value = fragment(a, SelectDepartmentWidget.class).getValue();
        assertNotNull(value);
        assertEquals("[{\"nodeID\":\"d101\",\"nodeName\":\"Sales\",\"pid\":\"d100\"}]", String.valueOf(value));
    }
}
