package com.telvanex.main.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.microaccount.MicroAccountDetailActivity;
import com.telvanex.main.activity.im.microaccount.MicroAccountSearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/**
 * Micro-accounts (jobs 22, 23): finding and following one, its conversation and its history.
 */
@RunWith(RobolectricTestRunner.class)
public class MicroAccountTest {
    private Session s;

    @Before
    public void setUp() throws Exception {
        s = Session.start();
    }

    @After
    public void tearDown() throws Exception {
        s.stop();
    }

    /** Job 22: search, the account's card, the search screen's detail and its follow button, the followed list. */
    @Test
    public void findAndFollow() throws Exception {
        s.signIn("bob@example.com", "bob123");
        s.open("w_searchmicro");
        ((EditText) s.host.top().findViewById(Utils.generateId("search_public_input"))).setText("News");
        s.awaitText("Example News", 5000);
        s.click("Example News");
        s.awaitText("关注", 5000);
        assertTrue(s.host.texts().contains("Example News"));

        s.host.launch(new Intent(s.app, MicroAccountSearchActivity.class).putExtra("micro_use_type", "0"));
        s.awaitText("未关注", 5000);
        ListView list = (ListView) s.host.top().findViewById(R.id.lvAccount);
        list.performItemClick(list.getChildAt(0), 0, 0);
        s.host.run(50);
        assertTrue(s.host.top() instanceof MicroAccountDetailActivity);
        s.awaitText("关注", 5000);
        s.click("关注");
        s.awaitText("取消关注", 5000);
        assertEquals("1", s.call("/interface/microaccount/checkatten", "microaccount", "news@example.com").getString("isatten"));

        s.open("w_publiclist");
        s.awaitText("Example News", 5000);
    }
}
