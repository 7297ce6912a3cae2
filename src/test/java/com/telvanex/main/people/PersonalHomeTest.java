/*
 * Robolectric tests of personal home pages, person cards and enterprise cards, run on the session
 * s provided by SessionTest. Each test signs a user in, opens a screen through s.open or by
 * launching PersonalHomeActivity, waits for texts, and where a follow changes data reads it back
 * from the server through s.call or the page's own counter. tap() sends a raw down and up pair to
 * the follow control, and workbenchItem() clicks a workbench grid item found by its JSON "name".
 */
package com.telvanex.main.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.sns.SessionTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Personal home and cards: a person's home page and following them, the person and
 * enterprise cards.
 */
public class PersonalHomeTest extends SessionTest {

    /** My own card, a colleague's home page and following them, their card and my enterprise's card. */
    @Test
    public void homeFollowAndCards() throws Exception {
        // Alice's own card must show her signature but no 发消息.
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_namecard");
        s.awaitText("sales", 5000);
        assertTrue(s.host.texts().contains("Selling since 2010"));
        assertFalse(s.host.texts().contains("发消息"));

        // The home page is opened directly with the person's login_account and key_app_id
        // "portal".
        s.host.launch(new Intent(s.app, PersonalHomeActivity.class).putExtra("login_account", "carol@example.com").putExtra("key_app_id", "portal"));
        s.awaitText("对方还没有贴任何标签!", 5000);
        assertTrue(s.host.texts().contains("Carol Wu"));
        assertTrue(s.host.texts().contains("关注"));
        // The follow control gets raw touch events from tap() rather than a click.
        tap(s.host.top().findViewById(R.id.llAttention));
        s.awaitText("取消关注", 5000);
        // The follow must reach the server: the first staff found by searching "Carol" must have
        // attention "1".
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                return "1".equals(s.call("/interface/baseinfo/circlestaff", "search", "Carol").getJSONArray("staffs").getJSONObject(0).optString("attention"));
            }
        }, 5000);

        // Bob's card must offer 发消息 and must not offer 加为好友.
        s.open("w_percard", "login_account", "bob@example.com");
        s.awaitText("发消息", 5000);
        assertTrue(s.host.texts().contains("Bob Li"));
        assertFalse(s.host.texts().contains("加为好友"));

        s.open("w_entcard", "eno", "100001");
        s.awaitText("进入圈子", 5000);
    }

    /** A home shows how many follow the person, and following them adds one. */
    @Test
    public void homeShowsFansAndFollowingAddsOne() throws Exception {
        s.signIn("carol@example.com", "carol123").connectIm();
        s.host.launch(new Intent(s.app, PersonalHomeActivity.class).putExtra("login_account", "bob@example.com").putExtra("key_app_id", "portal"));
        s.awaitText("Bob Li", 5000);
        // Carol sees Bob's follower count start at "1"; after her follow it must read "2" in the
        // same view.
        final TextView fans = s.host.top().findViewById(R.id.tvFans);
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return "1".equals(fans.getText().toString()); }
        }, 5000);
        tap(s.host.top().findViewById(R.id.llAttention));
        s.awaitText("取消关注", 5000);
        assertEquals("2", fans.getText().toString());
    }

    /** PERCARD's 动态 opens that person's posts. */
    @Test
    public void cardOpensThePersonsPosts() throws Exception {
        // Bob posts from his own client (his openid)
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(s.server.baseUrl() + "/interface/convinfo/newconv/trend").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("openid=op10002&circle_id=9001&group_id=ALL&conv_content=Lunch+at+noon".getBytes("UTF-8"));
        // Only the status code of the post is checked.
        assertTrue(c.getResponseCode() == 200);
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_percard", "login_account", "bob@example.com");
        s.awaitText("动态", 5000);
        s.click("动态");
        s.awaitText("Lunch at noon", 15000);
        // The other post's text must be absent, so the list holds only Bob's posts.
        assertFalse(s.host.texts().contains("The quarterly sales review is on Friday."));
    }

    /** 工作台's 我的名片 and 企业名片 open the user's own card and enterprise card. */
    @Test
    public void workbenchOpensOwnCards() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("t_work");
        workbenchItem("我的名片");
        s.awaitText("Alice Chen", 5000);
        assertTrue(s.host.texts().contains("Sales"));
        // Back from Alice's own card to the workbench before opening the enterprise card.
        s.host.back();
        s.host.run(100);
        workbenchItem("企业名片");
        s.awaitText("Example Trading Co.", 5000);
        s.awaitText("进入圈子", 5000);
    }

    /** Someone outside the enterprise follows its public account from its card, and unfollows it. */
    @Test
    public void followEnterprisePublicAccountFromCard() throws Exception {
        // Dave follows from the card, enters the public account, unfollows from its menu, and a
        // reopened card must offer 关注 again.
        s.signIn("dave@example.com", "dave123");
        s.open("w_entcard", "eno", "100001");
        s.awaitText("关注", 5000);
        s.click("关注");
        s.awaitText("进入公众号", 5000);
        s.click("进入公众号");
        s.awaitText("Example News", 5000);
        // The menu view's id comes from Utils.generateId("iconfont_menu").
        s.host.top().findViewById(Utils.generateId("iconfont_menu")).performClick();
        s.host.run(200);
        s.awaitText("取消关注", 5000);
        s.click("取消关注");
        s.host.run(500);
        s.open("w_entcard", "eno", "100001");
        s.awaitText("关注", 5000);
    }

    /** Taps the workbench item of that name, as its grid does. */
    private void workbenchItem(String name) throws Exception {
        // The first GridView depth-first, shown or not; its adapter's items are JSONObjects read
        // by "name".
        android.widget.GridView grid = grid(s.host.top().getWindow().getDecorView());
        android.widget.ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((JSONObject) adapter.getItem(i)).optString("name"))) {
                // A fresh item view from getView(i, null, grid) is passed with the item's position
                // and id; an AssertionError follows if no item has that name.
                grid.performItemClick(adapter.getView(i, null, grid), i, adapter.getItemId(i));
                s.host.run(300);
                return;
            }
        }
        throw new AssertionError("no workbench item " + name);
    }

    private static android.widget.GridView grid(View v) {
        if (v instanceof android.widget.GridView) {
            return (android.widget.GridView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.widget.GridView g = grid(((android.view.ViewGroup) v).getChildAt(i));
            if (g != null) {
                return g;
            }
        }
        return null;
    }

    /** A finger's tap: down then up, as the page's touch handler reads it. */
    static void tap(View v) {
        // Both events share the down time t; the up is stamped 50 later, both at (1, 1) with no
        // meta state.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
