package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.manager.WexinManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

/**
 * Membership. A trial user's member page offers to open a membership; the open-member page
 * shows the term a membership would run to and takes the payment only with the agreement accepted;
 * a grade is paid by WeChat, whose stand-in never takes money: its answer comes back as not paid,
 * so the user stays a trial user and no membership is granted. (Alipay stops at signing: the
 * merchant's key is not part of the build.)
 */
public class MembershipTest extends SessionTest {

    @Test
    public void unpaidOrderGrantsNoMembership() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        // a new process starts without the WeChat handle an app before it made
        java.lang.reflect.Field wechat = WexinManager.class.getDeclaredField("instance");
        wechat.setAccessible(true);
        wechat.set(null, null);
        ConstManager consts = ConstManager.getInstance(s.app);

        s.openFromWorkbench("我的会员");
        s.assertShows("体验版用户");
        assertFalse(s.host.texts().contains("会员有效"));
        s.tap("开通会员");
        assertTrue(s.until(() -> s.host.texts().contains("基础版")));
        Calendar year = Calendar.getInstance();
        year.add(Calendar.YEAR, 1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(year.getTime()), ((TextView) s.view("due_time")).getText().toString());

        // the agreement must be accepted before a grade can be bought
        s.view("reg_check").performClick();
        assertFalse(s.view("open_member_basis").isEnabled());
        s.view("reg_check").performClick();
        assertTrue(s.view("open_member_basis").isEnabled());

        Activity page = s.host.top();
        s.tap("基础版");
        Dialog ways = s.dialogShowing("微信支付");
        textIn(ways.getWindow().getDecorView(), "微信支付").performClick();
        // WeChat's answer, not paid, shows on its result page as a failed payment: the open-member page again
        assertTrue(s.until(() -> s.host.top() == page
                && ((FragmentActivity) page).getSupportFragmentManager().findFragmentByTag("w_openmember") != null));
        assertFalse(ways.isShowing());
        s.assertShows("基础版");
        assertEquals("基础版会员", WexinManager.getInstance(s.app).getBody()); // the grade the result page would grant
        assertEquals("体验版用户", consts.getConst("MEMBER_GRADE"));
        for (Intent sent : shadowOf(s.app).getBroadcastIntents()) {
            assertFalse("payment reported", "com.telvanex.action.ACTION_PAY_SUCCESS".equals(sent.getAction()));
        }
        s.openFromWorkbench("我的会员");
        s.assertShows("开通会员");
        assertFalse(s.host.texts().contains("会员有效"));
    }

    private static View textIn(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = textIn(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
