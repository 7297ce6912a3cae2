/*
 * Drives the microblog screens through a signed-in Session, which SessionTest starts before each
 * test and stops after it. Each test acts on views as a user would, by clicks, typed text and
 * pulls on the reply list, then checks the screen and what the server holds, read back with
 * Session.call. The helpers below find views by type, tap entries of the post's popup menu, and
 * fetch post 700001. The like, comment and reply-paging tests all work on that post.
 */
package com.telvanex.main.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.R;
import com.telvanex.main.activity.ImagePickActivity;
import com.telvanex.main.apps.MediaTest;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The microblog: its feed, a post's detail, likes and comments, and posting.
 */
public class MicroblogTest extends SessionTest {

    /** The feed shows the circle's posts with their likes and comments; a like and a comment go to the server. */
    @Test
    public void feedLikeAndComment() throws Exception {
        // connectIm returns only once the IM connection is up and the trend-publish role has been
        // loaded.
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("w_weixinblog", "circleid", "9001");
        // The feed shows a comment as the author's name, a full-width colon and the text, so the
        // match must use that colon.
        s.awaitText("Carol Wu：I will bring the numbers.", 8000);
        // This text must not be shown in the feed opened for circle 9001.
        assertFalse(s.host.texts().contains("Where shall we have the team lunch?"));

        // Liking adds the signed-in user's name under the post, which the next line waits for.
        menu("cov_menu_like");
        s.awaitText("Alice Chen", 5000);
        // The like must also be on the server, stored under the signing-in account.
        assertTrue(Session.strings(conv().getJSONArray("likes"), "like_staff").contains("alice@example.com"));

        // The comment entry puts an input box on the top screen; etxContent and btnSend are looked
        // up there.
        menu("cov_menu_commit");
        ((EditText) s.host.top().findViewById(R.id.etxContent)).setText("Great, see you there");
        s.host.top().findViewById(R.id.btnSend).performClick();
        // The new comment shows in the same name-colon-text form as the existing ones.
        s.awaitText("Alice Chen：Great, see you there", 5000);
        assertTrue(Session.strings(conv().getJSONArray("replys"), "reply_content").contains("Great, see you there"));
    }

    /** A new post with a picture from the picker: the picture is uploaded, then the post made with it. */
    @Test
    public void postWithPicture() throws Exception {
        s.signIn("alice@example.com", "alice123");
        s.open("w_weixinblog", "circleid", "9001");
        s.awaitText("The quarterly sales review is on Friday.", 8000);
        // The new-post screen is kept in add so the top screen can later be compared to it by
        // identity.
        s.click("发表");
        final Activity add = s.host.top();
        // A real 64 by 48 red JPEG is written, so the picker has a file it can list.
        File jpg = new File(s.app.getFilesDir(), "fair.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // the device's pictures (its media store), which the picker lists
        MediaTest.DevicePictures.paths.clear();
        MediaTest.DevicePictures.paths.add(jpg.getPath());
        // The provider is created under MediaStore.AUTHORITY, so the picker's media queries reach
        // the paths set just above.
        Robolectric.buildContentProvider(MediaTest.DevicePictures.class).create(MediaStore.AUTHORITY);
        add.findViewById(R.id.ivAddAttach).performClick();
        // The attach button opens a dialog whose GridView holds the attach choices; the assertion
        // below shows that position 1 opens ImagePickActivity.
        GridView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        menu.performItemClick(null, 1, 1);
        s.host.run(300);
        final Activity picker = s.host.top();
        assertTrue(String.valueOf(picker), picker instanceof ImagePickActivity);
        final GridView pictures = picker.findViewById(R.id.gvImage);
        // The grid is filled after the picker starts, so the test waits until it holds exactly the
        // one picture.
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return pictures.getChildCount() == 1; }
        }, 5000);
        pictures.getChildAt(0).findViewById(R.id.ivPic).performClick();
        s.click("确定(1/9)");
        s.host.run(300);
        // Confirming must close the picker and return to the same new-post screen.
        assertTrue(s.host.top() == add);
        ((EditText) add.findViewById(R.id.etContent)).setText("Photos from the fair");
        s.host.run(1000);
        s.click("发送");
        // Polls the first conv the server lists until it has this text and one attachment, which
        // shows the picture was uploaded and linked to the post.
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception {
                JSONObject c = s.call("/interface/convinfo/getconvs").getJSONArray("convs").getJSONObject(0);
                return "Photos from the fair".equals(c.optString("conv_content")) && c.getJSONArray("attachs").length() == 1;
            }
        }, 8000);
        // Sending ends the new-post screen.
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() { return add.isFinishing() || add.isDestroyed(); }
        }, 5000);
    }

    /** After a post's replies were paged on, a pull-down shows their first page again. */
    @Test
    public void refreshAfterPagingShowsTheFirstReplies() throws Exception {
        s.signIn("alice@example.com", "alice123");
        for (int i = 1; i <= 16; i++) { // with the one it has, 17: a full page of 15 and 2 more
            s.call("/interface/convinfo/replyconv", "conv_id", "700001", "replayvalue", "Note " + i);
        }
        s.open("w_weixinblog", "circleid", "9001");
        s.awaitText("The quarterly sales review is on Friday.", 8000);
        // Opens the post's reply list, which loads one page at a time.
        s.click("查看更多评论");
        final ListView replies = (ListView) s.host.top().findViewById(R.id.lvContent);
        // The private listener is what the pull gestures call, so calling it directly stands for a
        // pull up or a pull down.
        java.lang.reflect.Field field = ContentListView.class.getDeclaredField("listener"); // what the pull gestures call
        field.setAccessible(true);
        ContentListView.IXListViewListener pull = (ContentListView.IXListViewListener) field.get(replies);
        // First page: 15 of the 17 replies.
        awaitReplies(replies, 15);
        pull.onLoadMore();
        // Loading more appends the remaining 2, giving 17.
        awaitReplies(replies, 17);
        pull.onRefresh();
        // Refresh must replace the list with the first page, not add to it, so the count drops
        // back to 15.
        awaitReplies(replies, 15);
    }

    /**
     * Counts only the data rows: the ListView's adapter also counts header and footer views. With
     * one header and one footer, an adapter count of 17 gives 15.
     */
    private void awaitReplies(final ListView list, final int count) throws Exception {
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count;
            }
        }, 5000);
    }

    /** A post of blanks only is not sent: the text is cleared and the screen stays. */
    @Test
    public void blankPostIsNotSent() throws Exception {
        s.signIn("alice@example.com", "alice123");
        s.open("w_addblog", "circleid", "9001");
        EditText content = (EditText) s.host.top().findViewById(R.id.etContent);
        // Only spaces: the send must treat blank text as empty.
        content.setText("   ");
        s.click("发送");
        s.host.run(300);
        assertEquals("", content.getText().toString());
        assertFalse(s.host.top().isFinishing());
        // The server still lists a single conv of this type, so nothing new was posted.
        assertEquals(1, s.call("/interface/convinfo/getconvs", "conv_type_id", "00").getJSONArray("convs").length());
    }

    /**
     * Depth-first search that checks the view itself first and returns the first match of the
     * type, or null. For a view that is not a ViewGroup, the loop condition fails at once.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T f = find(((ViewGroup) v).getChildAt(i), type);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** Taps an entry of the post's like/comment menu. */
    private void menu(String entry) throws Exception {
        s.host.top().findViewById(Utils.generateId("cov_commit")).performClick();
        // Robolectric's latest popup for the app is the one just opened, so this must follow the
        // click directly.
        PopupWindow popup = shadowOf(s.app).getLatestPopupWindow();
        popup.getContentView().findViewById(Utils.generateId(entry)).performClick();
        // Lets the app run briefly so the tapped entry's work starts before the caller checks the
        // result.
        s.host.run(50);
    }

    /**
     * Post 700001 as the server holds it now, with its likes and replies arrays.
     */
    private JSONObject conv() throws Exception {
        return s.call("/interface/convinfo/getoneconv", "conv_id", "700001").getJSONObject("conv");
    }
}
