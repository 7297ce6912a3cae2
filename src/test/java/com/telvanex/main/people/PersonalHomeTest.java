package com.telvanex.main.people;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.sns.SessionTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Personal home and cards (job 29): a person's home page and following them, the person and
 * enterprise cards.
 */
public class PersonalHomeTest extends SessionTest {

    /** Job 29: my own card, a colleague's home page and following them, their card and my enterprise's card. */
    @Test
    public void homeFollowAndCards() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_namecard");
        s.awaitText("sales", 5000);
        assertTrue(s.host.texts().contains("Selling since 2010"));
        assertFalse(s.host.texts().contains("发消息"));

        s.host.launch(new Intent(s.app, PersonalHomeActivity.class).putExtra("login_account", "carol@example.com").putExtra("key_app_id", "portal"));
        s.awaitText("对方还没有贴任何标签!", 5000);
        assertTrue(s.host.texts().contains("Carol Wu"));
        assertTrue(s.host.texts().contains("关注"));
        tap(s.host.top().findViewById(R.id.llAttention));
        s.awaitText("取消关注", 5000);
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                return "1".equals(s.call("/interface/baseinfo/circlestaff", "search", "Carol").getJSONArray("staffs").getJSONObject(0).optString("attention"));
            }
        }, 5000);

        s.open("w_percard", "login_account", "bob@example.com");
        s.awaitText("发消息", 5000);
        assertTrue(s.host.texts().contains("Bob Li"));
        assertFalse(s.host.texts().contains("加为好友"));

        s.open("w_entcard", "eno", "100001");
        s.awaitText("进入圈子", 5000);
    }

    /** A finger's tap: down then up, as the page's touch handler reads it. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
