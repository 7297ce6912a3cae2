/*
 * Covers micro-accounts: searching, following and unfollowing, the followed list, an account's
 * conversation and its history. Each test opens screens by name or by intent, acts on them, then
 * confirms on the server through checkatten and locally through the micro_account and im_message
 * tables. tap is the shared helper for views that must receive a real touch pair rather than a
 * performClick.
 */
package com.telvanex.main.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.microaccount.MicroAccountDetailActivity;
import com.telvanex.main.activity.im.microaccount.MicroAccountSearchActivity;
import com.telvanex.main.activity.im.microaccount.MicroHistoryMsgActivity;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.model.MicroAccount;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * Micro-accounts: finding and following one, its conversation and its history.
 */
public class MicroAccountTest extends SessionTest {

    /**
     * The search screen's detail and its follow button, the followed list; the portal's search
     * leaves out the followed accounts, and tapping a result's name opens that account's card.
     */
    @Test
    public void findAndFollow() throws Exception {
        s.signIn("bob@example.com", "bob123");
        // The search is opened with micro_use_type "0" and key_app_id "portal", and 未关注 is awaited
        // as the sign that unfollowed results have loaded.
        s.host.launch(new Intent(s.app, MicroAccountSearchActivity.class).putExtra("micro_use_type", "0").putExtra("key_app_id", "portal"));
        s.awaitText("未关注", 5000);
        ListView list = (ListView) s.host.top().findViewById(R.id.lvAccount);
        // Clicking child 0 at position 0 opens the first result's detail; the row must already be
        // laid out for getChildAt(0) to return it.
        list.performItemClick(list.getChildAt(0), 0, 0);
        s.host.run(50);
        assertTrue(s.host.top() instanceof MicroAccountDetailActivity);
        s.awaitText("关注", 5000);
        s.click("关注");
        s.awaitText("取消关注", 5000);
        // After 关注 the server must report the account as followed.
        assertEquals("1", s.call("/interface/microaccount/checkatten", "microaccount", "news@example.com").getString("isatten"));

        s.open("w_publiclist");
        s.awaitText("Example News", 5000);

        Activity search = s.open("w_searchmicro");
        ((EditText) search.findViewById(Utils.generateId("search_public_input"))).setText("Example");
        s.awaitText("Example Notices", 5000);
        // Followed accounts are left out of the results, so the account followed above must be
        // absent while the other match shows.
        assertFalse(s.host.texts().contains("Example News"));
        // The result's name is hit through touch dispatch with tap instead of performClick.
        tap(s.viewWithText("Example Notices"));
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return s.host.top() != search; }
        }, 5000);
        s.awaitText("Example Notices", 5000);
        s.awaitText("关注", 5000);
    }

    /** The public account's card: its 关注 follows the account and then offers its messages. */
    @Test
    public void publicCardFollows() throws Exception {
        s.signIn("bob@example.com", "bob123");
        s.open("w_publiccard", "login_account", "news@example.com");
        s.awaitText("关注", 5000);
        s.click("关注");
        s.awaitText("进入公众号", 5000);
        assertEquals("1", s.call("/interface/microaccount/checkatten", "microaccount", "news@example.com").getString("isatten"));
    }

    /** The followed list's header opens the search for more accounts. */
    @Test
    public void followedListOpensTheSearch() throws Exception {
        s.signIn("alice@example.com", "alice123");
        s.open("w_publiclist");
        s.awaitText("Example News", 5000);
        s.host.top().findViewById(Utils.generateId("iconfont_menu")).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof MicroAccountSearchActivity);
    }

    /** 进入公众号 on the account's detail shows the account's messages. */
    @Test
    public void detailEntersTheAccount() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_publiclist");
        s.awaitText("Example News", 5000);
        s.clickItem("Example News");
        s.awaitText("The new office opens on 1 June.", 8000);
        s.host.top().findViewById(Utils.generateId("iconfont_menu")).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof MicroAccountDetailActivity);
        s.click("进入公众号");
        // 进入公众号 must leave the detail screen at once, before any wait.
        assertFalse(s.host.top() instanceof MicroAccountDetailActivity);
        s.awaitText("The office is closed on 10 June.", 5000);
    }

    /** A followed account's conversation gets its messages over IM; its history pages from the server. */
    @Test
    public void conversationAndHistory() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_publiclist");
        s.awaitText("Example News", 5000);
        s.clickItem("Example News");
        s.awaitText("The new office opens on 1 June.", 8000);
        s.awaitText("The office is closed on 10 June.", 3000);

        ((EditText) s.host.top().findViewById(R.id.etInputBox)).setText("Subscribe me");
        s.host.top().findViewById(R.id.btnSend).performClick();
        // The sent text must be stored as an im_message row to the account's bare id with
        // self='1', and then show on screen.
        s.awaitRow("select 1 from im_message where msg_bareid=? and msg_text=? and self='1'", "news-100001@im.example.com", "Subscribe me");
        s.awaitText("Subscribe me", 3000);
        s.awaitText("Latest", 5000);

        s.host.top().findViewById(Utils.generateId("iconfont_menu")).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof MicroAccountDetailActivity);
        s.awaitText("取消关注", 5000);
        s.click("查看历史消息");
        assertTrue(s.host.top() instanceof MicroHistoryMsgActivity);
        s.awaitText("The office is closed on 10 June.", 5000);
    }

    /** Opening the account's messages again brings only what the user hasn't had. */
    @Test
    public void reopeningBringsNoRepeats() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        Activity list = s.open("w_publiclist");
        s.awaitText("Example News", 5000);
        s.clickItem("Example News");
        s.awaitText("The office is closed on 10 June.", 8000);
        // Going back to the list and opening the same account again is the repeat under test.
        s.host.back();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return s.host.top() == list; }
        }, 5000);
        s.clickItem("Example News");
        s.awaitText("The office is closed on 10 June.", 5000);
        // A fixed run gives the second opening time to store any messages before they are counted.
        s.host.run(1500);
        // Exactly two rows for the account, the two messages awaited above, show that reopening
        // added no duplicates.
        assertEquals(2, s.rows("select 1 from im_message where msg_bareid=?", "news-100001@im.example.com").size());
    }

    /** A finger's tap on the view, through its window as the screen's touch dispatch reads it. */
    static void tap(View v) {
        // The tap point is the view's centre in window coordinates. For example, a view at (100,
        // 200) sized 80 by 40 is tapped at (140, 220).
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events go to the root view so the hierarchy routes them by position. They share one
        // down time, with UP stamped 50 ms after DOWN, which makes a single tap with meta state 0.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Unfollowing from the account's detail closes its conversation and drops it from the followed list and store. */
    @Test
    public void unfollowDropsTheAccount() throws Exception {
        s.signIn("alice@example.com", "alice123");
        Activity list = s.open("w_publiclist");
        s.awaitText("Example News", 5000);
        s.clickItem("Example News");
        s.host.top().findViewById(Utils.generateId("iconfont_menu")).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof MicroAccountDetailActivity);
        s.awaitText("取消关注", 5000);
        s.click("取消关注");
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return s.host.top() == list; }
        }, 5000);
        // After unfollowing, the followed list shows empty and no longer names the account.
        s.awaitText("暂无数据", 5000);
        assertFalse(s.host.texts().contains("Example News"));
        assertEquals("0", s.call("/interface/microaccount/checkatten", "microaccount", "news@example.com").getString("isatten"));
        // the row is deleted on the database's write thread
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return s.rows("select 1 from micro_account where account=?", "news@example.com").isEmpty(); }
        }, 5000);
    }

    /** Loading the followed list of one use keeps the stored accounts of another use. */
    @Test
    public void followedListKeepsOtherUses() throws Exception {
        s.signIn("alice@example.com", "alice123");
        MicroAccount other = new MicroAccount();
        other.setAccount("service@example.com");
        // An account of use "1" is saved before the followed list loads, so that the load of
        // another use must leave this row untouched.
        other.setMicroUse("1");
        SQLiteManager.getInstance(s.app).save(MicroAccountDao.class, other);
        s.open("w_publiclist");
        s.awaitText("Example News", 5000);
        // Waiting for the followed account's row shows the list load has stored its accounts
        // before the other use's row is counted.
        s.awaitRow("select 1 from micro_account where account=?", "news@example.com");
        assertEquals(1, s.rows("select 1 from micro_account where account=?", "service@example.com").size());
    }
}
