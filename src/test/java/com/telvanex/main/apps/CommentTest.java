/*
 * Drives the comment screen and the full-text screen in a signed-in session. Text typed into the
 * comment field gains an emoticon from the grid panel. Sending clears the field, and the comment
 * counts as accepted once a submit-success broadcast appears among those the app has sent. setUp
 * gives each test a fresh sign-in in the inherited session field s.
 */
package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.GridView;

import com.telvanex.framework.widget.emoj.IconSpan;
import com.telvanex.main.R;
import com.telvanex.main.common.EmotesUtils;

import org.junit.Before;
import org.junit.Test;

/**
 * The comment bar (text with emoticons picked from its panel, sent as a submit) and the
 * full-text display of a passed content.
 */
public class CommentTest extends SessionTest {

    @Before
    public void setUp() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
    }

    /**
     * Scans every broadcast the app has sent so far, not only new ones, and returns true on the
     * first submit-success action. It serves as the polling condition handed to s.until.
     */
    private boolean submitted() {
        for (Intent sent : shadowOf(s.app).getBroadcastIntents()) {
            if ("com.telvanex.action.SUBMIT_DATA_SUCCESS".equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void commentWithAnEmoticonIsSent() throws Exception {
        s.openFromWorkbench("评论");
        EditText comment = s.view("comment");
        comment.setText("Well done ");
        // Puts the cursor after the typed text, because the assertion below expects the emoticon's
        // code to follow "Well done " rather than precede it.
        comment.setSelection(comment.length());

        s.view("emoticon").performClick();
        GridView page = s.host.top().findViewById(R.id.dialogEmotionGridview1);
        assertTrue(s.until(page::isShown));
        // Clicks the first cell. Its code, element 0 of send_sns_strings, must then appear at the
        // end of the text and carry exactly one IconSpan.
        page.performItemClick(page.getAdapter().getView(0, null, page), 0, 0);
        String code = EmotesUtils.send_sns_strings[0];
        assertEquals("Well done " + code, comment.getText().toString());
        assertEquals(1, ((Spanned) comment.getText()).getSpans(0, comment.length(), IconSpan.class).length);

        s.view("btnSend").performClick();
        // The field must be emptied by the send click itself, before the submit broadcast is
        // awaited.
        assertEquals("", comment.getText().toString());
        assertTrue("the comment was not accepted", s.until(this::submitted));
    }

    @Test
    public void fullTextShowsThePassedContent() throws Exception {
        s.openFromWorkbench("全文");
        s.assertShows("全文内容");
    }
}
