package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Attendance. The count screen shows today's punches of the enterprise's rule; its
 * "not checked in" slot opens the check-in with the rule's place and range; a check-in within the
 * range is sent and counted, one outside is refused (from the workbench too); the records list the
 * punches with their place; only a manager of the enterprise may set the rule, whose editor loads
 * and saves its place, times, days and people, and the workbench's check-in follows a moved place;
 * a rule of four punches counts both pairs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // alice's first punch is the count's, before the moved place's
public class CheckInTest extends SessionTest {

    /** The count screen, then its "not checked in" slot: the check-in screen with the user's fix. */
    private Activity checkInScreen(double latitude, double longitude) throws Exception {
        Activity count = s.openFromWorkbench("考勤统计");
        s.assertShows("未签到");
        s.assertShows("Example Trading Co.");
        s.tap("未签到");
        assertTrue(s.until(() -> s.host.top() != count));
        return located(latitude, longitude);
    }

    /** The check-in screen on top, once it shows the distance of the device's fix to the rule's place. */
    private Activity located(double latitude, double longitude) throws Exception {
        s.locate(latitude, longitude);
        s.assertShows("签到");
        assertTrue("no distance shown: " + s.host.texts(), s.until(() -> {
            for (String t : s.host.texts()) {
                if (t.startsWith("Example Trading Co.(") && t.endsWith("米)")) {
                    return true;
                }
            }
            return false;
        }));
        return s.host.top();
    }

    @Test
    public void checkInWithinTheRangeIsCounted() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        Activity checkIn = checkInScreen(39.9090, 116.3978); // some 40 m from the office

        s.view("btn_submmit").performClick();

        assertTrue(s.toasted("上报成功"));
        assertTrue(s.until(checkIn::isFinishing));
        s.assertShows("已签到");
        s.assertShows("未签退");
        assertFalse(s.host.texts().contains("未签到"));
    }

    @Test
    public void checkInOutsideTheRangeIsRefused() throws Exception {
        s = Session.signIn("bob@example.com", "bob123");
        Activity checkIn = checkInScreen(39.9500, 116.4500); // some 6 km away

        s.view("btn_submmit").performClick();

        assertTrue(s.toasted("当前位置不在签到位置周边[500]米内"));
        s.host.run(500);
        assertSame(checkIn, s.host.top());
        checkIn.finish();
        s.openFromWorkbench("考勤统计");
        s.assertShows("未签到");
        assertFalse(s.host.texts().contains("已签到"));
    }

    @Test
    public void theWorkbenchCheckInKeepsToTheRule() throws Exception {
        s = Session.signIn("bob@example.com", "bob123");
        s.openFromWorkbench("签到");
        Activity checkIn = located(39.9500, 116.4500); // some 6 km away

        s.view("btn_submmit").performClick();

        assertTrue(s.toasted("当前位置不在签到位置周边[500]米内"));
        s.host.run(500);
        assertSame(checkIn, s.host.top());
    }

    /** The punch keeps the device's place, and the records list it. */
    @Test
    public void aPunchIsRecordedWithItsPlace() throws Exception {
        s = Session.signIn("carol@example.com", "carol123");
        s.openFromWorkbench("签到");
        Activity checkIn = located(39.9090, 116.3978);
        s.view("btn_submmit").performClick();
        assertTrue(s.until(checkIn::isFinishing));

        s.openFromWorkbench("考勤记录");
        s.assertShows("39.909,116.3978");
    }

    private Activity ruleEditor() throws Exception {
        return ruleEditor(s.open("t_work"));
    }

    /** 规则设置, opened by the workbench's 考勤规则 and its button, once it shows the rule. */
    private Activity ruleEditor(Activity work) throws Exception {
        Activity rules = s.openFromWorkbench(work, "考勤规则");
        assertTrue(s.until(() -> s.view("rule_bnt").getVisibility() == View.VISIBLE && !textOf("ruleid").isEmpty()));
        s.view("rule_bnt").performClick();
        assertTrue(s.until(() -> s.host.top() != rules));
        assertTrue("the rule is not loaded", s.until(() -> "09:00".equals(textOf("checkin1"))));
        return s.host.top();
    }

    private String textOf(String id) {
        return ((TextView) s.view(id)).getText().toString();
    }

    /** Taps the editor's row that shows the text, which opens its picker. */
    private void pickerOf(String text) throws Exception {
        Activity editor = s.host.top();
        ((View) s.text(text).getParent()).performClick();
        assertTrue(s.until(() -> s.host.top() != editor));
    }

    private void tapRow(String text) {
        View row = s.row(text);
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** Moves the rule's place to the device's fix there, through the place picker. */
    private void moveTo(Activity editor, double latitude, double longitude) throws Exception {
        s.locate(latitude, longitude);
        s.view("checkposition").performClick();
        assertTrue(s.until(() -> s.host.top() != editor));
        s.host.run(500);
        s.view("btn_ok").performClick();
        assertTrue(s.until(() -> s.host.top() == editor));
    }

    private void save(Activity editor, String checkout1, String checkin2, String checkout2) throws Exception {
        ((EditText) s.view("checkout1")).setText(checkout1);
        ((EditText) s.view("checkin2")).setText(checkin2);
        ((EditText) s.view("checkout2")).setText(checkout2);
        s.view("btn_save").performClick();
        assertTrue(s.until(editor::isFinishing));
    }

    @Test
    public void theRuleIsSavedWithItsPlaceDaysAndPeople() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        Activity editor = ruleEditor();
        assertEquals("工作日", textOf("checkdaydesc"));

        moveTo(editor, 39.9088, 116.3976); // by the office

        pickerOf("工作日");
        tapRow("星期六");
        s.view("days_ok").performClick();
        assertTrue(s.until(() -> s.host.top() == editor));
        assertEquals("星期一、二、三、四、五、六", textOf("checkdaydesc"));

        pickerOf("免签成员");
        tapRow("Engineering");
        assertTrue(s.shows("Bob Li"));
        s.row("Bob Li").findViewById(Utils.generateId("select_bnt")).performClick();
        s.view("save").performClick();
        assertTrue(s.until(() -> s.host.top() == editor));
        assertEquals("1人", textOf("checkwithoutcount"));

        save(editor, "17:30", "", "");

        ruleEditor();
        assertEquals("17:30", textOf("checkout1"));
        assertEquals("39.9088,116.3976", textOf("checkco"));
        assertTrue(s.until(() -> "星期一、二、三、四、五、六".equals(textOf("checkdaydesc"))));
        assertEquals("1人", textOf("checkwithoutcount"));
    }

    /** The manager moves the place: 签到 from the workbench open all along judges by the new place. */
    @Test
    public void theWorkbenchCheckInFollowsTheMovedPlace() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        Activity work = s.open("t_work");
        Activity editor = ruleEditor(work);
        String[] place = textOf("checkco").split(",");
        try {
            moveTo(editor, 39.9500, 116.4500); // some 6 km away
            save(editor, textOf("checkout1"), "", "");
            s.host.top().finish(); // 考勤规则
            assertTrue(s.until(() -> s.host.top() == work));
            s.locate(39.9090, 116.3978); // the old office
            s.openFromWorkbench(work, "签到");
            Activity checkIn = located(39.9090, 116.3978);
            s.view("btn_submmit").performClick();
            assertTrue(s.toasted("当前位置不在签到位置周边[500]米内"));
            checkIn.finish();
            assertTrue(s.until(() -> s.host.top() == work));
            s.locate(39.9500, 116.4500);
            s.openFromWorkbench(work, "签到");
            checkIn = located(39.9500, 116.4500);
            s.view("btn_submmit").performClick();
            assertTrue(s.toasted("上报成功"));
            assertTrue(s.until(checkIn::isFinishing));
        } finally {
            editor = ruleEditor();
            moveTo(editor, Double.parseDouble(place[0]), Double.parseDouble(place[1]));
            save(editor, textOf("checkout1"), "", "");
        }
    }

    /** With four punches a day, the count shows the second pair too; the rule goes back to two after. */
    @Test
    public void aRuleOfFourPunchesCountsBothPairs() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        Activity editor = ruleEditor();
        String checkout1 = textOf("checkout1");
        save(editor, "12:00", "13:00", checkout1);
        try {
            s.close();
            s = Session.signIn("bob@example.com", "bob123");
            s.openFromWorkbench("考勤统计");
            assertTrue(s.until(() -> s.host.texts().stream().filter("未签到"::equals).count() == 2));
        } finally {
            s.close();
            s = Session.signIn("alice@example.com", "alice123");
            save(ruleEditor(), checkout1, "", "");
        }
    }

    @Test
    public void onlyAManagerMaySetTheRule() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        s.openFromWorkbench("考勤规则");
        assertTrue(s.until(() -> s.view("rule_bnt").getVisibility() == View.VISIBLE));
        s.close();

        s = Session.signIn("bob@example.com", "bob123");
        s.openFromWorkbench("考勤规则");
        s.host.run(1000);
        assertEquals(View.GONE, s.view("rule_bnt").getVisibility());
    }

    /** Before the device has a fix, the rule's range can't be judged: the check-in is refused. */
    @Test
    public void checkInBeforeAFixIsRefused() throws Exception {
        s = Session.signIn("carol@example.com", "carol123");
        Activity checkIn = s.openFromWorkbench("签到");
        s.assertShows("签到");

        s.view("btn_submmit").performClick();

        assertTrue(s.toasted("无法定位"));
        s.host.run(500);
        assertSame(checkIn, s.host.top());
    }
}
