/*
 * Tests the image picker against a content provider registered under the media store authority.
 * setUp writes three small PNG files and lists their paths in DevicePictures, so the picker's
 * query returns those paths. The test checks two of the three under a limit of two, sees the third
 * refused with a toast, previews the checked pictures and comes back. It then confirms and
 * compares the result's path list with the first two paths in order.
 */
package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import com.telvanex.main.R;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.activity.ImagePickActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picking pictures. The picker lists the device's newest pictures (from its media store),
 * checks up to the caller's limit, previews the checked ones page by page and hands their paths
 * back to the caller.
 */
public class MediaTest extends SessionTest {

    /** The device's media store: the pictures on it, newest first. */
    public static class DevicePictures extends ContentProvider {
        /**
         * Static, so it is shared by every provider instance and test; setUp clears it before
         * refilling so paths never pile up across tests.
         */
        public static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the uri, projection, selection and sort order. It always returns one DATA
            // column with a row per path, in the order setUp added them.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.ImageColumns.DATA});
            for (String p : paths) {
                c.addRow(new Object[]{p});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The provider only answers queries: type, insert, delete and update return null or
            // zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        s = Session.start();
        DevicePictures.paths.clear();
        for (int i = 1; i <= 3; i++) {
            File f = new File(s.app.getFilesDir(), "pic" + i + ".png");
            // Each picture is 8 by 8 with a different red level (60, 120 and 180 for i = 1, 2, 3),
            // so the three files differ in content.
            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(60 * i, 80, 120));
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            DevicePictures.paths.add(f.getAbsolutePath());
        }
        // Registering under MediaStore.AUTHORITY makes the picker's media-store queries reach
        // DevicePictures.
        Robolectric.buildContentProvider(DevicePictures.class).create(MediaStore.AUTHORITY);
    }

    @Test
    public void picksUpToTheLimitPreviewsAndReturnsThePaths() throws Exception {
        // Allows at most two checked pictures, which the confirm label and the toast below
        // reflect.
        Activity picker = s.host.launch(new Intent(s.app, ImagePickActivity.class).putExtra("key_limit_check_num", 2));
        GridView grid = picker.findViewById(R.id.gvImage);
        // All three paths must have become grid cells before any is clicked.
        assertTrue(s.until(() -> grid.getChildCount() == 3));

        grid.getChildAt(0).findViewById(R.id.ivPic).performClick();
        grid.getChildAt(1).findViewById(R.id.ivPic).performClick();
        s.assertShows("确定(2/2)");
        // A third check goes over the limit. It is refused with a toast, and the label keeps its
        // 2/2 count.
        grid.getChildAt(2).findViewById(R.id.ivPic).performClick();
        assertTrue(s.toasted("最多只能选择2张图片"));
        s.assertShows("确定(2/2)");

        s.tap("预览(2)");
        assertTrue(s.until(() -> s.host.top() instanceof CheckImageActivity));
        assertTrue(s.until(() -> s.host.texts().contains("1/2")));
        s.host.top().finish();
        assertTrue(s.until(() -> s.host.top() == picker));

        s.tap("确定(2/2)");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result holds the checked paths in click order, which here is also the order of
        // DevicePictures.paths.
        assertEquals(Arrays.asList(DevicePictures.paths.get(0), DevicePictures.paths.get(1)),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("key_checked_path"));
    }
}
