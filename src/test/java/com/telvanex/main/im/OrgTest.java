/*
 * Exercises the organisation screens opened from the portal: the department tree and its staff,
 * the staff search, and the pickers a form opens. Each picker test first builds a hidden WeText
 * field bound under bindid "picked", then stores the same bindid as the function's param before
 * opening it. The picker's save button then writes its pick, as JSON, into that field, and
 * handedOn reads the field back. The expected values name departments d100 to d102 and the users
 * BOB and CAROL served by the local server.
 */
package com.telvanex.main.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeText;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.OrgSearchActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.data.dao.im.DepartmentDao;
import com.telvanex.main.data.dao.im.EmployeeDao;
import com.telvanex.main.fragment.SelectOrgWidget;
import com.telvanex.main.fragment.app.SelectDepartmentWidget;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The organisation tree and staff search; picking people and departments in a form. */
public class OrgTest extends ImTest {
    /**
     * App id used for the form's component, for the pickers' params and for the unionId of the
     * card function.
     */
    private static final String PORTAL = "portal";

    /**
     * The tree loads asynchronously, so this waits until both top-level departments are listed
     * before handing the list out.
     */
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
        // Tapping a department replaces the list's rows with that department's staff, which is why
        // Sales must disappear.
        tap(lv, "Engineering");
        until("engineering's staff are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Bob Li") && rows(lv).contains("Carol Wu") && !rows(lv).contains("Sales");
            }
        });
        // At least three departments are stored, so extra ones from the server still pass.
        assertTrue(db.getCount(DepartmentDao.class, null, null) >= 3);
        // The two staff listed for Engineering are stored under d102.
        assertEquals(2, db.getCount(EmployeeDao.class, "dept_id=?", new String[]{"d102"}));

        // a person opens their card
        tap(lv, "Carol Wu");
        host.run(300);
        // The card function's param holds carol's account, set before the card opens.
        assertEquals(CAROL, MappManager.getInstance(app).getParam(MappUtils.unionId(PORTAL, "w_percard")).getString("login_account"));
        // Waits up to 5000 ms for the card's button text to be shown.
        assertTrue(host.runUntilShown("发消息", 5000));
        assertTrue(host.texts().toString(), host.texts().contains("Carol Wu"));
    }

    @Test
    public void staffSearchOpensChat() throws Exception {
        // org_search on the tree screen opens the staff search screen.
        openPortal("w_orglist").findViewById(Utils.generateId("org_search")).performClick();
        host.run(200);
        Activity a = host.top();
        assertTrue(a.getClass().getName(), a instanceof OrgSearchActivity);
        ((EditText) a.findViewById(R.id.search_content)).setText("Carol");
        final ListView lv = a.findViewById(R.id.friendList);
        until("carol is found", new Callable<Boolean>() {
            // Search results arrive asynchronously after the text changes.
            public Boolean call() {
                return rows(lv).contains("Carol Wu");
            }
        });
        tap(lv, "Carol Wu");
        host.run(300);
        Activity chat = host.top();
        assertTrue(chat.getClass().getName(), chat instanceof ChatSingleActivity);
        // The chat is opened with carol's jid as its id.
        assertEquals(CAROL, chat.getIntent().getStringExtra("chat_id"));
    }

    /** Emptying the search box empties the results, and the screen's back button leaves it. */
    @Test
    public void emptiedStaffSearchClearsAndBackLeaves() throws Exception {
        openPortal("w_orglist").findViewById(Utils.generateId("org_search")).performClick();
        host.run(200);
        final Activity a = host.top();
        EditText box = a.findViewById(R.id.search_content);
        box.setText("Carol");
        final ListView lv = a.findViewById(R.id.friendList);
        until("carol is found", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Carol Wu");
            }
        });
        // Clearing the box must clear the list too, not leave the last results.
        box.setText("");
        until("the results are gone", new Callable<Boolean>() {
            public Boolean call() {
                return !rows(lv).contains("Carol Wu");
            }
        });
        // The screen's own back button, not the system back, must finish the activity.
        a.findViewById(R.id.btnBack).performClick();
        host.run(200);
        assertTrue(a.isFinishing());
    }

    /**
     * A form's field that takes a pick (<text id="picked" bindid="picked" class="hide"/>, bound as
     * WeTemplate binds a form's views), and the picker opened by the field's click, which names the
     * field in the param bindid.
     */
    private WeText field;

    private Activity pickFor(String functionId) throws Exception {
        // The order matters: the field is bound and the param is set before the picker opens, so
        // the picker can find the field by its bindid.
        Component c = new Component();
        c.setAppId(PORTAL);
        c.setAttribute("bindid", "picked");
        field = new WeText(app, c);
        // Registers the field with BindManager under its bindid, the way a form's views are bound.
        BindManager.getInstance(app).bind(field);
        Bundle p = new Bundle();
        p.putString("bindid", "picked");
        // The picker reads bindid from this param to know which field receives its pick.
        MappManager.getInstance(app).setParam(PORTAL, functionId, p);
        return openPortal(functionId);
    }

    /** 确定 hands the pick to the form's field and goes back. */
    private String handedOn(Activity picker, String save) throws Exception {
        // Each picker has its own save button id, passed in by the caller.
        picker.findViewById(Utils.generateId(save)).performClick();
        host.run(200);
        assertTrue(picker.isFinishing());
        // The field's text is the JSON the picker wrote into it.
        return field.getText().toString();
    }

    /**
     * Depth-first search for the first ListView at or under v; returns null if there is none.
     */
    private static ListView list(android.view.View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            ListView lv = list(((android.view.ViewGroup) v).getChildAt(i));
            if (lv != null) {
                return lv;
            }
        }
        return null;
    }

    @Test
    public void pickedPeopleAreHandedToTheForm() throws Exception {
        Activity a = pickFor("w_selectorguser");
        final ListView lv = orgList(a);
        tap(lv, "Engineering");
        until("engineering's staff are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Bob Li");
            }
        });
        // select_bnt on bob's row picks him without opening his card.
        row(lv, "Bob Li").findViewById(Utils.generateId("select_bnt")).performClick();
        // Exact JSON: a one-element array with bob's jid and nickname.
        assertEquals("[{\"jid\":\"" + BOB + "\",\"nick_name\":\"Bob Li\"}]", handedOn(a, "save"));
    }

    @Test
    public void pickedDepartmentsAreHandedToTheForm() throws Exception {
        Activity a = pickFor("w_selectdept");
        ListView lv = orgList(a);
        // checked_bar ticks Sales; the pick also carries its parent id, d100.
        row(lv, "Sales").findViewById(Utils.generateId("checked_bar")).performClick();
        assertEquals("[{\"nodeID\":\"d101\",\"nodeName\":\"Sales\",\"pid\":\"d100\"}]", handedOn(a, "dept_save"));
    }

    @Test
    public void orgTreeDepartmentsAreHandedToTheForm() throws Exception {
        Activity a = pickFor("w_orgtree");
        // The tree list starts at the enterprise level, one step above the departments.
        final ListView lv = a.findViewById(R.id.orgtreelist);
        until("the enterprise is listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Example Trading Co.");
            }
        });
        tap(lv, "Example Trading Co.");
        until("its departments are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Sales") && rows(lv).contains("Engineering");
            }
        });
        tap(lv, "Sales");
        // The regex only requires DepID d101 inside the bracketed array text; any other keys may
        // vary.
        assertTrue(field.getText().toString(), handedOn(a, "orgtree_save").matches("\\[\\{.*\"DepID\":\"d101\".*\\}\\]"));
    }

    @Test
    public void pickedFriendsAreHandedToTheForm() throws Exception {
        Activity a = pickFor("w_selectfriend");
        final ListView lv = a.findViewById(R.id.lvContact);
        until("the friends are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Bob Li") && rows(lv).contains("Carol Wu");
            }
        });
        // A tap on a friend's row picks that friend.
        tap(lv, "Carol Wu");
        assertTrue(field.getText().toString(), handedOn(a, "friend_save").matches("\\[\\{.*\"nick_name\":\"Carol Wu\".*\\}\\]"));

        // pickFor replaces the field, so the second picker writes into a new one.
        a = pickFor("w_selectroster");
        // The roster id names a container, so list() digs out the ListView inside it.
        final ListView roster = list(a.findViewById(Utils.generateId("roster")));
        until("the roster is listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(roster).contains("Bob Li");
            }
        });
        tap(roster, "Bob Li");
        assertTrue(field.getText().toString(), handedOn(a, "roster_save").matches("\\[\\{.*\"nick_name\":\"Bob Li\".*\\}\\]"));
    }

    /** Back from a department goes up to the enterprise, and back again leaves the tree. */
    @Test
    public void orgTreeBackClimbsToTheTopAndLeaves() throws Exception {
        final Activity a = pickFor("w_orgtree");
        final ListView lv = a.findViewById(R.id.orgtreelist);
        until("the enterprise is listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Example Trading Co.");
            }
        });
        tap(lv, "Example Trading Co.");
        until("its departments are listed", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Sales");
            }
        });
        // The first back goes up from the departments to the enterprise instead of leaving.
        host.back();
        until("the enterprise is listed again", new Callable<Boolean>() {
            public Boolean call() {
                return rows(lv).contains("Example Trading Co.") && !rows(lv).contains("Sales");
            }
        });
        // At the top level, back finishes the tree activity.
        host.back();
        until("the tree is left", new Callable<Boolean>() {
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }
}
