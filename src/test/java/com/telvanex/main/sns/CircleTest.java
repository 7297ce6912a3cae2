/*
 * Covers the circle's feed, @me, a post's detail, replies, forwards, votes and activities. Each
 * test drives the screens and then reads the server back through s.call on the /interface
 * endpoints, so the assertions rest on server state rather than on the screen alone. Where a test
 * needs another user's post, it creates one through newconv/trend as openid op10002 and waits for
 * it to show up on screen or in the local tables. The ids 9001 and 700001 to 700003 name the
 * circle and the posts the tests use.
 */
package com.telvanex.main.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.R;
import com.telvanex.main.fragment.sns.AtMeFragment;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.activity.sns.ConvCopyActivity;
import com.telvanex.main.activity.sns.ConvReplyActivity;
import com.telvanex.main.manager.sns.SnsManager;

import com.telvanex.main.activity.msgcenter.AtMeActivity;
import com.telvanex.main.activity.sns.ConvDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * The circle: its feed, the posts that mention me, a post's detail with its replies,
 * likes, votes and activities.
 */
public class CircleTest extends SessionTest {

    /**
     * The circle's feed lists its posts, a post opens its detail with its time; a post naming
     * me comes as 提到我的 in the message centre, which opens @me with the posts naming me.
     */
    @Test
    public void feedAndAtMe() throws Exception {
        // connectIm is chained on in tests that wait for something another user's post pushes over
        // IM, such as the 提到我的 entry here.
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_bloglist", "circleid", "9001");
        s.awaitText("Where shall we have the team lunch?", 8000);
        s.clickItem("The quarterly sales review is on Friday.");
        assertTrue(s.host.top() instanceof ConvDetailActivity);
        s.awaitText("I will bring the numbers.", 5000);
        // The detail's time is matched as fully formatted text, so any change to the date format
        // fails this line.
        assertTrue(s.host.texts().contains("2024年5月2日 10:00"));

        s.open("t_msg");
        s.call("/interface/convinfo/newconv/trend", "openid", "op10002", "circle_id", "9001", "conv_content", "@Alice Chen the deck is ready");
        s.awaitText("提到我的", 8000);
        s.clickItem("提到我的");
        assertTrue(s.host.top() instanceof AtMeActivity);
        s.awaitText("@Alice Chen the deck is ready", 5000);
        // @me lists only the posts naming the user, so a post from the feed that names no one must
        // be absent.
        assertFalse(s.host.texts().contains("Where shall we have the team lunch?"));
    }

    /** Past its first page, @me loads the older posts naming me from the server. */
    @Test
    public void atMeLoadsOlderPostsFromTheServer() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        // Sixteen mentions are posted so that not all of them fit the first page. The newest, note
        // 16, is awaited first, and the oldest, note 1, is looked for only after the load-more.
        for (int i = 1; i <= 16; i++) {
            s.call("/interface/convinfo/newconv/trend", "openid", "op10002", "circle_id", "9001", "conv_content", "@Alice Chen note " + i);
        }
        Activity atMe = s.host.launch(new Intent(s.app, AtMeActivity.class));
        s.awaitText("@Alice Chen note 16", 5000);
        // The adapter is captured once and polled, so rows that the load-more appends show up in
        // later getCount calls.
        final ListAdapter rows = ((ContentListView) atMe.findViewById(R.id.lvContent)).getAdapter();
        ((AtMeFragment) ((FragmentActivity) atMe).getSupportFragmentManager().findFragmentByTag(AtMeFragment.class.getName())).onLoadMore();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() {
                for (int i = 0; i < rows.getCount(); i++) {
                    // The instanceof check guards the cast, because the adapter's items are not
                    // all taken to be Conversation.
                    if (rows.getItem(i) instanceof Conversation && "@Alice Chen note 1".equals(((Conversation) rows.getItem(i)).getConvContent())) {
                        return true;
                    }
                }
                return false;
            }
        }, 5000);
    }

    /** The workbench's 同事圈 and 微博 show my enterprise's circle, and its 发表 posts to it. */
    @Test
    public void workbenchOpensMyCircle() throws Exception {
        s.signIn("alice@example.com", "alice123");
        s.open("t_work");
        // Both workbench entries must show the same circle's feed. Each opened screen is finished,
        // and the host run briefly, so the workbench is back on top for the next clickItem.
        for (String entry : new String[]{"同事圈", "微博"}) {
            s.clickItem(entry);
            s.awaitText("The quarterly sales review is on Friday.", 8000);
            s.host.top().finish();
            s.host.run(50);
        }
        s.clickItem("发表");
        ((EditText) s.host.top().findViewById(R.id.etContent)).setText("Minutes are in the shared folder");
        s.click("发送");
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                // The first entry of getconvs is treated as the newest post. The wait passes once
                // its content and its circle_id of 9001 match what was sent.
                JSONObject c = s.call("/interface/convinfo/getconvs").getJSONArray("convs").getJSONObject(0);
                return "Minutes are in the shared folder".equals(c.optString("conv_content")) && "9001".equals(c.optString("circle_id"));
            }
        }, 8000);
    }

    /** A vote is cast from its detail; a post is replied to and forwarded from its detail. */
    @Test
    public void voteReplyAndForward() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_bloglist", "circleid", "9001");
        s.awaitText("Where shall we have the team lunch?", 8000);
        s.clickItem("Where shall we have the team lunch?");
        s.awaitText("Dumpling house", 5000);
        s.click("Dumpling house");
        // A choice is clicked before voteinfo_but is pressed; voteNeedsAChoice covers the button
        // pressed without one.
        s.host.top().findViewById(R.id.voteinfo_but).performClick();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                // Option index 1 is expected to be the choice clicked above, and its vote_num
                // reaching 1 shows that the vote got to the server.
                return s.call("/interface/convinfo/getoneconv", "conv_id", "700002").getJSONObject("conv").getJSONObject("vote")
                        .getJSONArray("vote_options").getJSONObject(1).getInt("vote_num") == 1;
            }
        }, 5000);

        s.open("w_bloglist", "circleid", "9001");
        s.awaitText("The quarterly sales review is on Friday.", 8000);
        s.clickItem("The quarterly sales review is on Friday.");
        s.awaitText("I will bring the numbers.", 5000);
        // The detail is kept so that later waits can tell when the reply screen has closed and
        // top() is this same detail again.
        Activity detail = s.host.top();
        detail.findViewById(R.id.convinfo_reply).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof ConvReplyActivity);
        ((EditText) s.host.top().findViewById(R.id.copy_reply_Content)).setText("Count me in");
        s.host.top().findViewById(R.id.reply_SendBut).performClick();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return s.host.top() == detail; }
        }, 5000);
        s.awaitText("Count me in", 5000);

        detail.findViewById(R.id.convinfo_copy).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof ConvCopyActivity);
        ((EditText) s.host.top().findViewById(R.id.copy_reply_Content)).setText("Worth reading");
        s.host.top().findViewById(R.id.copy_SendBut).performClick();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                JSONObject c = s.call("/interface/convinfo/getconvs").getJSONArray("convs").getJSONObject(0);
                // A forward is recognised as the newest post whose copy_id is 700001, the post
                // opened in this detail.
                return "Worth reading".equals(c.optString("conv_content")) && "700001".equals(c.optString("copy_id"));
            }
        }, 5000);
    }

    /** An activity offers 参加 until I join it; joining reaches the server and turns it to 退出. */
    @Test
    public void joinAnActivity() throws Exception {
        s.signIn("alice@example.com", "alice123");
        s.open("w_bloglist", "circleid", "9001");
        s.awaitText("Team hike on Saturday", 8000);
        s.clickItem("Team hike on Saturday");
        s.awaitText("West Hills", 5000);
        // For an activity, the join control is the convinfo_like view, and its label reads 参加
        // before joining and 退出 after.
        TextView join = (TextView) s.host.top().findViewById(R.id.convinfo_like);
        assertEquals("参加", join.getText().toString());
        join.performClick();
        s.awaitText("退出", 5000);
        JSONObject together = s.call("/interface/convinfo/getoneconv", "conv_id", "700003").getJSONObject("conv").getJSONObject("together");
        // The user's id must appear among the staff_id values of the post's together_staffs.
        assertTrue(Session.strings(together.getJSONArray("together_staffs"), "staff_id").contains("alice@example.com"));
    }

    /** A vote without a choice is refused on the spot and nothing reaches the server. */
    @Test
    public void voteNeedsAChoice() throws Exception {
        s.signIn("alice@example.com", "alice123");
        s.open("w_bloglist", "circleid", "9001");
        s.awaitText("Where shall we have the team lunch?", 8000);
        s.clickItem("Where shall we have the team lunch?");
        s.awaitText("Dumpling house", 5000);
        s.host.top().findViewById(R.id.voteinfo_but).performClick();
        // An absent request cannot be waited for, so a fixed run gives any call time to happen
        // before the toast and the server are checked.
        s.host.run(300);
        assertEquals("请选择投票选项", ShadowToast.getTextOfLatestToast());
        // isvoted staying "0" on post 700002 shows that no vote reached the server.
        assertEquals("0", s.call("/interface/convinfo/getoneconv", "conv_id", "700002").getJSONObject("conv").getJSONObject("vote").getString("isvoted"));
    }

    /** A colleague's new post arrives over IM as circle_newtrend and counts as new in my circle. */
    @Test
    public void colleaguesPostCountsAsNew() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.call("/interface/convinfo/newconv/trend", "openid", "op10002", "circle_id", "9001", "conv_content", "Lunch is on me");
        // The IM notice is checked twice: a show_num_mapping row of type circle_newtrend for
        // circle 9001 with num 1, and a new-post count of 1 on the circle.
        s.awaitRow("select 1 from show_num_mapping where type='circle_newtrend' and param_value='9001' and num=1");
        assertEquals(1, SnsManager.getInstance(s.app).getCircle("9001").getNewConvNum());
    }
}
