/*
 * Drives the field-sales screens after signing in as alice. Each test opens a workbench item
 * through Session, feeds a network location fix, then checks what the screen shows and whether it
 * closes. Every wait goes through Session.until, which pumps the host in 50 ms steps for up to 15
 * seconds, so a state that never comes fails its assertion. The visit test finishes the visit it
 * opens, and the customer tests read their saves back by reopening my customers.
 */
package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;

import org.junit.Before;
import org.junit.Test;

/**
 * Customer visits and customers. A customer near the user's fix is visited, the open visit
 * is finished from the visit records with a note (none: refused), a customer far away can't be
 * visited, a new customer is checked and saved into "my customers", and one tapped there is edited
 * in place.
 */
public class VisitsTest extends SessionTest {

    @Before
    public void setUp() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
    }

    private TextView visitButton(String customer) {
        // Session.row climbs to the list's direct child, so the lookup stays inside that
        // customer's row.
        return (TextView) s.row(customer).findViewById(Utils.generateId("visit"));
    }

    @Test
    public void visitANearCustomerThenFinishTheVisitWithANote() throws Exception {
        Activity customers = s.openFromWorkbench("拜访客户");
        // Session enables the network provider, so this fix reaches the app through the location
        // service.
        s.locate(39.9088, 116.3976); // beside Harbour Foods
        s.assertShows("Harbour Foods");
        // A label ending in 米 (metres) shows once the distance from the fix is worked out.
        assertTrue(s.until(() -> s.host.texts().stream().anyMatch(t -> t.endsWith("米"))));
        TextView visit = visitButton("Harbour Foods");
        assertTrue(visit.isEnabled());
        visit.performClick();
        // The dialog is matched by its text, as dialogShowing waits for the latest dialog to show
        // it.
        Dialog sure = s.dialogShowing(s.app.getString(R.string.txt_are_you_sure_visit_customer));
        sure.findViewById(R.id.btnSubmit).performClick();
        // The closing of the customer screen is the only sign of a made visit that the test
        // checks.
        assertTrue("the visit was not made", s.until(customers::isFinishing));

        // the records list the open visit first; finishing it asks for a note
        Activity records = s.openFromWorkbench("拜访记录");
        s.assertShows("完成拜访>");
        s.tap("完成拜访>");
        assertTrue(s.until(() -> s.host.top() != records));
        Activity finish = s.host.top();
        s.assertShows("完成拜访");
        // An empty note is refused with a toast, and the finish screen stays on top.
        s.view("btn_submmit").performClick();
        assertTrue(s.toasted(s.app.getString(R.string.txt_enter_visit_customer_note)));
        assertSame(finish, s.host.top());

        ((EditText) s.view("note")).setText("Signed the spring order");
        s.view("btn_submmit").performClick();
        assertTrue(s.until(finish::isFinishing));
        // The same row now shows the finished label and has lost the finish link.
        assertTrue(s.until(() -> s.host.texts().contains("已完成") && !s.host.texts().contains("完成拜访>")));
    }

    @Test
    public void aCustomerFarAwayCannotBeVisited() throws Exception {
        s.openFromWorkbench("拜访客户");
        // About 6 km from both customers, neither visit button may be enabled.
        s.locate(39.9500, 116.4500); // some 6 km from both customers
        s.assertShows("Green Valley Farms");
        assertTrue(s.until(() -> !visitButton("Harbour Foods").isEnabled() && !visitButton("Green Valley Farms").isEnabled()));
        assertTrue(s.host.texts().contains("不可拜访"));
    }

    @Test
    public void aCustomerTappedInMyCustomersIsEditedInPlace() throws Exception {
        Activity customers = s.openFromWorkbench("我的客户");
        s.assertShows("Green Valley Farms");
        View row = s.row("Green Valley Farms");
        ListView list = (ListView) row.getParent();
        // Session.row stops at a child of an AdapterView, so its parent is the ListView and
        // getPositionForView gives the row's index.
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertTrue(s.until(() -> s.host.top() != customers));
        // The edit screen fills its fields after it opens, so the test waits for the stored mobile
        // number first.
        assertTrue("the customer is not loaded", s.until(() -> "13800000012".equals(((EditText) s.view("ContactMobile")).getText().toString())));
        Activity edit = s.host.top();
        assertEquals("Green Valley Farms", ((EditText) s.view("CusName")).getText().toString());

        ((EditText) s.view("ContactUser")).setText("Zhao Lei");
        s.view("btn_submmit").performClick();
        assertTrue(s.until(edit::isFinishing));

        s.openFromWorkbench("我的客户");
        s.assertShows("Zhao Lei");
        // A single row with the old name shows that the save changed this customer instead of
        // adding a second one.
        assertEquals(1, s.host.texts().stream().filter("Green Valley Farms"::equals).count());
    }

    @Test
    public void newCustomerIsCheckedThenSaved() throws Exception {
        Activity add = s.openFromWorkbench("新增客户");
        s.locate(39.9100, 116.4000);
        // The server is shared for the whole run, so a name ending in nanoTime modulo 100000 keeps
        // this customer apart from those saved earlier.
        String name = "Lakeside Tea " + System.nanoTime() % 100000;
        ((EditText) s.view("CusName")).setText(name);
        ((EditText) s.view("ContactUser")).setText("Wang Li");
        ((EditText) s.view("ContactMobile")).setText("1380000");
        s.view("btn_submmit").performClick();
        // Seven digits fail the app's mobile check: the toast shows and the add screen stays on
        // top.
        assertTrue(s.toasted(s.app.getString(R.string.txt_mobilereg_errortip1)));
        assertSame(add, s.host.top());

        ((EditText) s.view("ContactMobile")).setText("13800000099");
        s.view("btn_submmit").performClick();
        assertTrue(s.until(add::isFinishing));

        s.openFromWorkbench("我的客户");
        s.assertShows(name);
        assertTrue(s.host.texts().contains("Wang Li"));
    }
}
