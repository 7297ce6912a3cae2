/*
 * Queries the device's external image store newest first and fills the ImagePickFragment's
 * imagePaths and albums lists. Each path whose file still exists is recorded, and its parent
 * folder becomes an album the first time it is seen. Grid updates go to the UI thread through
 * runOnUiThread: ImageListUpdater gets the first 15 existing images, and ScanFinishRunnable
 * refreshes with the full list at the end.
 */
package com.telvanex.framework.component.widget;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class MediaScanTask implements Runnable {

    final ImagePickFragment pickFragment;

    MediaScanTask(final ImagePickFragment fragment) {
        pickFragment = fragment;
    }

    @Override
    public final void run() {
        final String[] IMAGE_PROJECTION = new String[]{
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED
        };
        final ContentResolver contentResolver = pickFragment.getActivity().getContentResolver();
        // Only the file path column is fetched; DATE_ADDED is used just for the descending sort
        // order.
        Cursor cursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{IMAGE_PROJECTION[0]},
                null,
                null,
                IMAGE_PROJECTION[1] + " DESC");
        // A null cursor ends the scan without posting any UI update.
        if (cursor == null) {
            return;
        }
        try {
            List scanCache = new ArrayList<>();
            Set<String> pictreeFolderSet = new HashSet<>();
            while (cursor.moveToNext()) {
                String imgPath = cursor.getString(cursor.getColumnIndex(IMAGE_PROJECTION[0]));
                File file = new File(imgPath);
                // Rows whose file no longer exists on disk are skipped, so they appear neither in
                // the grid nor in any album.
                if (file.exists()) {
                    pickFragment.imagePaths.add(imgPath);
                    scanCache.add(imgPath);
                    File folder = file.getParentFile();
                    String dir = folder.getAbsolutePath();
                    // Albums are keyed by folder path, so there is one album per distinct folder.
                    if (!pictreeFolderSet.contains(dir)) {
                        int count = ImagePickFragment.countImages(folder);
                        // A folder with zero counted images gets no album, and continue also skips
                        // the batch check below for this image.
                        if (count == 0) {
                            continue;
                        }
                        ImagePickFragment.ImageAlbum model = pickFragment.new ImageAlbum();
                        model.setFolderPath(folder.getAbsolutePath());
                        model.setChildCount(count);
                        model.setLastImagePath(ImagePickFragment.findLastImagePath(folder));
                        pickFragment.albums.add(model);
                        pictreeFolderSet.add(dir);
                    }
                    // scanCache only grows, so its size equals 15 exactly once, and that single
                    // early batch lets the grid show images before the scan ends.
                    if (scanCache.size() == 15) {
                        pickFragment.runOnUiThread(new ImageListUpdater(this, scanCache));
                    }
                }
            }
            pickFragment.runOnUiThread(new ScanFinishRunnable(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
