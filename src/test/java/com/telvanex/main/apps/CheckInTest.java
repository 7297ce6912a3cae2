package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;

/**
 * Job 37: attendance. The count screen shows today's punches of the enterprise's rule; its
 * "not checked in" slot opens the check-in with the rule's place and range; a check-in within the
 * range is sent and counted, one outside is refused; only a manager of the enterprise may set the
 * rule.
 */
public class CheckInTest extends SessionTest {

    /** The count screen, then its "not checked in" slot: the check-in screen with the user's fix. */
    private Activity checkInScreen(double latitude, double longitude) throws Exception {
        Activity count = s.openFromWorkbench("考勤统计");
        s.assertShows("未签到");
        s.assertShows("Example Trading Co.");
        s.tap("未签到");
        assertTrue(s.until(() -> s.host.top() != count));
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
}
