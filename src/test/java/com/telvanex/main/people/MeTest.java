/*
 * Robolectric tests of the 我 screen, with the device signed in as Alice and sitting on 我 once
 * setUp has found her signature. Each test opens an editing screen through d.open or a row of 我,
 * saves, waits back on ContextCloudActivity via backToMe and checks the shown text, AppManager's
 * staff record or the server's staff card. The avatar test builds its own device around the app:
 * CropApp, registered under a crop intent filter, stands in for the crop screen, a 200 x 200 PNG
 * is written to external storage, and MediaTest.DevicePictures, created under the media store's
 * authority, lists that one picture for the picker.
 */
package com.telvanex.main.people;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;
import com.telvanex.main.account.Device;
import com.telvanex.main.activity.ContextCloudActivity;
import com.telvanex.main.activity.ImagePickActivity;
import com.telvanex.main.activity.ModifyPersonInfoActivity;
import com.telvanex.main.apps.MediaTest;
import com.telvanex.main.manager.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * 我 after the user's edits on the portal's own screens (nickname, signature, department) and a new
 * avatar picked from the album.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    private Device d;

    @Before
    public void setUp() throws Exception {
        d = new Device();
        // Each test starts from 我 with Alice's profile loaded, shown by her signature text.
        d.signIn("alice@example.com", "alice123");
        d.tapText("我");
        d.awaitText("Selling since 2010");
    }

    @After
    public void tearDown() throws Exception {
        d.stop();
    }

    private void backToMe() throws Exception {
        // Waits until ContextCloudActivity is on top, then runs the host a further 100 before the
        // caller checks texts.
        d.await(() -> d.host.top() instanceof ContextCloudActivity);
        d.host.run(100);
    }

    /** 修改昵称 and 修改签名 show on 我 at once, and 我's signature editor starts from the new one. */
    @Test
    public void meShowsNewNicknameAndSignature() throws Exception {
        d.open("w_modifynickname");
        // The new nickname is typed into the view named "nickname" and saved; 我 must then show
        // "Alicia" and no longer "Alice Chen".
        d.type("nickname", "Alicia");
        d.tapText("保存");
        backToMe();
        d.awaitText("Alicia");
        assertFalse(d.host.texts().contains("Alice Chen"));

        d.open("w_modiselfdesc");
        // Same steps for the signature, then 我's signature row must open ModifyPersonInfoActivity
        // with the new text already in etSignate.
        d.type("desc_input", "Selling since 2009");
        d.tapText("保存");
        backToMe();
        d.awaitText("Selling since 2009");
        d.host.top().findViewById(R.id.signateLayout).performClick();
        d.await(() -> d.host.top() instanceof ModifyPersonInfoActivity);
        assertEquals("Selling since 2009", ((EditText) d.host.top().findViewById(R.id.etSignate)).getText().toString());
    }

    /** 修改部门: the chosen department is saved, the screen closes and 我 shows it. */
    @Test
    public void deptSavedAndShown() throws Exception {
        d.open("w_modifydept");
        d.awaitText("Engineering");
        // The org_name view is the fallback row; the loop climbs from the exact "Engineering" text
        // to the first ancestor that holds a checked_dept view, which is the row of that
        // department.
        View row = d.view("org_name");
        for (View v = find(d.host.top().getWindow().getDecorView(), "Engineering"); v != null; v = (View) v.getParent()) {
            if (v.findViewById(Utils.generateId("checked_dept")) != null) {
                row = v;
                break;
            }
        }
        // Ticks that row's check, then saves; AppManager's staff record must then hold the
        // department id "d102".
        row.findViewById(Utils.generateId("checked_dept")).performClick();
        d.host.run(100);
        d.tapText("保存");
        backToMe();
        d.awaitText("Engineering");
        assertEquals("d102", AppManager.getInstance(d.app).getStaffFull().getDeptId());
    }

    /** 头像 → 相册 → a picture picked → cropped: it is uploaded, and 我 shows it. */
    @Test
    public void avatarFromAlbumUploaded() throws Exception {
        // the device's crop screen (another app): it hands back the picture as cropped
        ComponentName crop = new ComponentName(d.app, CropApp.class);
        shadowOf(d.app.getPackageManager()).addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("file");
        filter.addDataType("image/*");
        shadowOf(d.app.getPackageManager()).addIntentFilterForActivity(crop, filter);
        // A 200 x 200 PNG at DCIM/me.png; the parent folders are created before the file is
        // opened.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        picture.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // the device's pictures (its media store), which the picker lists
        MediaTest.DevicePictures.paths.clear();
        MediaTest.DevicePictures.paths.add(picture.getPath());
        // Created under MediaStore.AUTHORITY so the picker's media queries reach this provider.
        Robolectric.buildContentProvider(MediaTest.DevicePictures.class).create(MediaStore.AUTHORITY);
        // The photo path before the change; the test later waits until AppManager's path differs
        // from it.
        String before = AppManager.getInstance(d.app).getStaffFull().getPhotoPathBig();

        // The head row opens a sheet dialog whose btnPic leads to ImagePickActivity.
        d.host.top().findViewById(R.id.rlModifyHead).performClick();
        d.host.run(50);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btnPic).performClick();
        d.await(() -> d.host.top() instanceof ImagePickActivity);
        // the picture checked in the picker, then its 确定
        GridView pictures = d.host.top().findViewById(R.id.gvImage);
        d.await(() -> pictures.getChildCount() == 1);
        // Checking the single cell turns the confirm text into "确定(1)", which is then tapped.
        pictures.getChildAt(0).findViewById(R.id.ivPic).performClick();
        d.tapText("确定(1)");

        d.await(() -> !before.equals(AppManager.getInstance(d.app).getStaffFull().getPhotoPathBig()));
        // The new path must equal photo_path_big on the server's staff card for Alice, must not be
        // empty, and 我 must be back on top.
        String shown = AppManager.getInstance(d.app).getStaffFull().getPhotoPathBig();
        String openid = AppManager.getLoginSettings().getOpenId();
        assertEquals(shown, d.post(openid, "/interface/baseinfo/getstaffcard", "staff", "alice@example.com")
                .getJSONObject("staff_full").getString("photo_path_big"));
        assertNotEquals("", shown);
        assertTrue(d.host.top() instanceof ContextCloudActivity);
    }

    /** The device's crop screen: writes the picture where it is asked to and hands it back. */
    public static class CropApp extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Uri out = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            try {
                Files.copy(new File(getIntent().getData().getPath()).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                setResult(RESULT_OK);
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    /**
     * Depth-first search for a TextView whose whole text equals the string; visibility is not
     * checked.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
