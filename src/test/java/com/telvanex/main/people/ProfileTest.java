/*
 * Robolectric tests of editing Alice's profile, run on the session s provided by SessionTest. Each
 * test changes a field through its own screen or dialog and then waits until the server's staff
 * card, read by me(), holds the new value; the rule test checks that a refused nickname leaves it
 * unchanged.
 */
package com.telvanex.main.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;
import com.telvanex.main.activity.ModifyPersonInfoActivity;
import com.telvanex.main.sns.SessionTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * My profile: viewing it and editing its fields.
 */
public class ProfileTest extends SessionTest {

    /** My profile; my signature changed on its edit screen, my nickname on the template's. */
    @Test
    public void viewAndEdit() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("t_me");
        s.awaitText("Selling since 2010", 5000);
        assertTrue(s.host.texts().contains("Alice Chen"));
        s.host.top().findViewById(R.id.signateLayout).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof ModifyPersonInfoActivity);
        EditText signature = (EditText) s.host.top().findViewById(R.id.etSignate);
        assertEquals("Selling since 2010", signature.getText().toString());
        // The signature is replaced in etSignate and saved; the screen must show it and the
        // server's self_desc must match.
        signature.setText("Selling since 2009");
        s.click("保存");
        s.awaitText("Selling since 2009", 5000);
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception { return "Selling since 2009".equals(me().getString("self_desc")); }
        }, 5000);

        s.open("w_modifynickname");
        ((EditText) s.host.top().findViewById(Utils.generateId("nickname"))).setText("Alicia");
        s.click("保存");
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception { return "Alicia".equals(me().getString("nick_name")); }
        }, 5000);
    }

    /** A nickname outside the rule (2-10 Chinese characters or 4-20 letters) is refused and not sent. */
    @Test
    public void nicknameRule() throws Exception {
        s.signIn("alice@example.com", "alice123");
        s.open("w_modifynickname");
        ((EditText) s.host.top().findViewById(Utils.generateId("nickname"))).setText("Ali");
        s.click("保存");
        s.host.run(300);
        assertEquals("昵称为2至10个汉字或4至20个字母", ShadowToast.getTextOfLatestToast());
        assertEquals("Alice Chen", me().getString("nick_name"));
    }

    private JSONObject me() throws Exception {
        // Alice's staff_full record from the server's staff card, the value every test checks.
        return s.call("/interface/baseinfo/getstaffcard", "staff", "alice@example.com").getJSONObject("staff_full");
    }

    /** The name row opens the name editor, and a name typed with surrounding spaces is saved trimmed. */
    @Test
    public void nameRowEditsTrimmedName() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("t_me");
        s.awaitText("Selling since 2010", 5000);
        s.host.top().findViewById(R.id.realNameLayout).performClick();
        s.host.run(50);
        assertTrue(s.host.top() instanceof ModifyPersonInfoActivity);
        ((EditText) s.host.top().findViewById(R.id.etContent)).setText(" Alice Lin ");
        s.click("保存");
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception { return "Alice Lin".equals(me().getString("nick_name")); }
        }, 5000);
    }

    /** The sex row's dialog saves the sex picked in it. */
    @Test
    public void sexPickedInTheDialogIsSaved() throws Exception {
        s.signIn("alice@example.com", "alice123").connectIm();
        s.open("t_me");
        s.awaitText("Selling since 2010", 5000);
        s.host.top().findViewById(R.id.sexLayout).performClick();
        s.host.run(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Female is checked and the dialog submitted; the server's sex_id must become "2" and the
        // dialog must be closed.
        dialog.findViewById(R.id.ckFemale).performClick();
        dialog.findViewById(R.id.btnSubmitDialog).performClick();
        s.await(new Callable<Boolean>() {
            @Override public Boolean call() throws Exception { return "2".equals(me().getString("sex_id")); }
        }, 5000);
        assertTrue(!dialog.isShowing());
    }
}
