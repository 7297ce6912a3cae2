package com.telvanex.main.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telvanex.main.R;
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
 * The circle (jobs 25, 26): its feed, the posts that mention me, a post's detail with its replies,
 * likes, votes and activities.
 */
public class CircleTest extends SessionTest {

    /** Job 25: the circle's feed lists its posts, a post opens its detail, @me lists the posts naming me. */
    @Test
    public void feedAndAtMe() throws Exception {
        s.signIn("alice@example.com", "alice123");
        s.call("/interface/convinfo/newconv/trend", "openid", "op10002", "circle_id", "9001", "conv_content", "@Alice Chen the deck is ready");
        s.open("w_bloglist", "circleid", "9001");
        s.awaitText("@Alice Chen the deck is ready", 8000);
        assertTrue(s.host.texts().contains("Where shall we have the team lunch?"));
        s.clickItem("The quarterly sales review is on Friday.");
        assertTrue(s.host.top() instanceof ConvDetailActivity);
        s.awaitText("I will bring the numbers.", 5000);

        s.host.launch(new Intent(s.app, AtMeActivity.class).putExtra("key_app_id", "portal"));
        s.awaitText("@Alice Chen the deck is ready", 5000);
        assertFalse(s.host.texts().contains("Where shall we have the team lunch?"));
    }

    /** Job 26: a vote is cast from its detail; a post is replied to and forwarded from its detail. */
    @Test
    public void voteReplyAndForward() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_bloglist", "circleid", "9001");
        s.awaitText("Where shall we have the team lunch?", 8000);
        s.clickItem("Where shall we have the team lunch?");
        s.awaitText("Dumpling house", 5000);
        s.click("Dumpling house");
        s.host.top().findViewById(R.id.voteinfo_but).performClick();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                return s.call("/interface/convinfo/getoneconv", "conv_id", "700002").getJSONObject("conv").getJSONObject("vote")
                        .getJSONArray("vote_options").getJSONObject(1).getInt("vote_num") == 1;
            }
        }, 5000);

        s.open("w_bloglist", "circleid", "9001");
        s.awaitText("The quarterly sales review is on Friday.", 8000);
        s.clickItem("The quarterly sales review is on Friday.");
        s.awaitText("I will bring the numbers.", 5000);
        Activity detail = s.host.top();
        detail.findViewById(R.id.convinfo_reply).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof ConvReplyActivity);
        ((EditText) s.host.top().findViewById(R.id.copy_reply_Content)).setText("Count me in");
        s.host.top().findViewById(R.id.reply_SendBut).performClick();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return s.host.top() == detail; }
        }, 5000);
        detail.findViewById(R.id.convinfo_refresh).performClick();
        s.awaitText("Count me in", 5000);

        detail.findViewById(R.id.convinfo_copy).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof ConvCopyActivity);
        ((EditText) s.host.top().findViewById(R.id.copy_reply_Content)).setText("Worth reading");
        s.host.top().findViewById(R.id.copy_SendBut).performClick();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                JSONObject c = s.call("/interface/convinfo/getconvs").getJSONArray("convs").getJSONObject(0);
                return "Worth reading".equals(c.optString("conv_content")) && "700001".equals(c.optString("copy_id"));
            }
        }, 5000);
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
        s.host.run(300);
        assertEquals("请选择投票选项", ShadowToast.getTextOfLatestToast());
        assertEquals("0", s.call("/interface/convinfo/getoneconv", "conv_id", "700002").getJSONObject("conv").getJSONObject("vote").getString("isvoted"));
    }

    /** A colleague's new post arrives over IM as circle_newtrend and counts as new in my circle. */
    @Test
    public void colleaguesPostCountsAsNew() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.call("/interface/convinfo/newconv/trend", "openid", "op10002", "circle_id", "9001", "conv_content", "Lunch is on me");
        s.awaitRow("select 1 from show_num_mapping where type='circle_newtrend' and param_value='9001' and num=1");
        assertEquals(1, SnsManager.getInstance(s.app).getCircle("9001").getNewConvNum());
    }
}
