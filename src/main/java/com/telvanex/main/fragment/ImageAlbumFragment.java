/*
 * Lists the device's image folders for the picker. If WeUtils.checkIsHaveSD fails, the hosting
 * activity finishes. Otherwise the adapter is seeded with a recent-images row whose count and
 * cover come from the fragment arguments. A background task then reads every MediaStore image
 * path, newest first, and groups the paths by parent folder. It counts each folder's matching
 * files and appends one row per non-empty folder on the UI thread. Tapping a row reopens
 * ImagePickActivity with a folder-type flag. Back closes both this activity and ImagePickActivity.
 */
package com.telvanex.main.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.activity.ImagePickActivity;
import com.telvanex.main.adapter.ImageAlbumAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.ImageAlbum;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 本地图片选取相册Fragment
 */
public class ImageAlbumFragment extends WeWidget {

    public static final String TAG = ImageAlbumFragment.class.getSimpleName();

    private ListView listView;
    private ImageAlbumAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_album;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        listView = (ListView) findViewById(R.id.listView);

        // When the check fails, the adapter stays null and no query runs, so nothing below touches
        // the list.
        if (!WeUtils.checkIsHaveSD()) {
            getActivity().finish();
        } else {
            adapter = new ImageAlbumAdapter(getActivity());

            //最新照片
            ImageAlbum imageAlbum = new ImageAlbum();
            // The first row's folder path is a display string rather than a real path; the click
            // handler never reads it for position 0.
            imageAlbum.setFolderPath(getString(R.string.txt_last_image));
            // The count defaults to 0 when absent; ImagePickFragment.btnPhotoAlbum only supplies
            // it on its first open with a non-empty grid.
            imageAlbum.setChildCount(getArguments().getInt(ImagePickFragment.KEY_LAST_IMAGE_COUNT, 0));
            imageAlbum.setLastImagePath(getArguments().getString(ImagePickFragment.KEY_LAST_FIRST_IMAGE));
            adapter.add(imageAlbum);

            //填充listView
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ImageAlbum imageAlbum = (ImageAlbum) adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), ImagePickActivity.class);
                    // REORDER_TO_FRONT brings an existing ImagePickActivity in the task forward
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT /*防止多次跳转同一个界面*/);

                    // Position 0 is always the seeded recent row, because it is added before the
                    // background task appends folders after it.
                    if (position == 0) {
                        intent.putExtra(ImagePickFragment.KEY_FOLDER_TYPE, ImagePickFragment.FLAG_LAST_IMAGE_FOLDER);
                    } else {
                        intent.putExtra(ImagePickFragment.KEY_FOLDER_TYPE, ImagePickFragment.FLAG_OTHER_IMAGE_FOLDER);
                        // ImagePickFragment.onNewIntent reads this literal "folderPath" key; a
                        // rename on one side breaks folder selection.
                        intent.putExtra("folderPath", imageAlbum.getFolderPath());
                    }

                    startActivity(intent);
                }
            });

            //初始化数据
            getImagePathsByContentProvider();
        }
    }

    /**
     * 头部处理
     */
    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // The back button and title are wired only when genHeader reports that the default header
        // was built.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    // ImagePickActivity is closed too, so back leaves the whole picker instead of
                    // returning to the grid.
                    ApplicationManager.getApplicationManager().finishActivity(ImagePickActivity.class);
                }
            });
            defaultHeader.setTitleContent(getString(R.string.txt_select_image_album));
        }
    }

    private void getImagePathsByContentProvider() {
        // The query and the per-folder directory scans run on the cached pool, off the main
        // thread.
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            Cursor cursor;

            @Override
            public void run() {
                String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
                ContentResolver mContentResolver = getActivity().getContentResolver();

                // Only the DATA column is fetched; DATE_ADDED only orders the rows, so folders
                // appear in the order of their newest image.
                cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{projection[0]}, null, null, projection[1] + " DESC");
                try {
                    // A null or empty cursor posts nothing, so the list shows only the seeded
                    // recent row.
                    if (cursor != null && cursor.getCount() > 0) {
                        final List<ImageAlbum> list = new ArrayList<ImageAlbum>();
                        /**
                         * 防止缓存同一目录的图片信息
                         */
                        HashSet<String> cachePath = new HashSet<String>();
                        // Duplicates are keyed by the folder's full path, so folders with the same
                        // name under different parents are each listed, in newest-image-first
                        // order.
                        while (cursor.moveToNext()) {
                            //文件路径
                            final String imagePath = cursor.getString(cursor.getColumnIndex(projection[0]));
                            // For example, /sdcard/DCIM/Camera/a.jpg yields the key
                            // /sdcard/DCIM/Camera.
                            File parentFile = new File(imagePath).getParentFile();
                            String folderName = parentFile.getAbsolutePath();
                            //防止缓存同一目录的图片信息
                            if (!cachePath.contains(folderName)) {
                                int childCount = getImageCount(parentFile);
                                // A folder with zero matching files is never cached, so every
                                // later row from that folder rescans it.
                                if (childCount != 0) {
                                    ImageAlbum imageAlbum = new ImageAlbum();
                                    //文件夹路径
                                    imageAlbum.setFolderPath(parentFile.getAbsolutePath());
                                    //文件夹合计图片数量
                                    imageAlbum.setChildCount(childCount);
                                    //获取文件夹第一张图片路径
                                    imageAlbum.setLastImagePath(getFirstImagePath(parentFile));
                                    list.add(imageAlbum);
                                    //缓存
                                    cachePath.add(folderName);
                                }
                            }
                        }

                        // The adapter is mutated only on the UI thread, and addAll appends after
                        // the seeded row.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.addAll(list);
                                adapter.notifyDataSetChanged();
                                listView.setSelection(0);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception discards the whole collected list, because posting happens
                    // only after the loop completes.
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * 获取文件夹内图片数量
     */
    private int getImageCount(File file) {
        // Returns 0 when listFiles gives null (unreadable or not a directory) or an empty array. A
        // folder holding three files, two of whose extensions MimeType maps to 1, yields 2.
        int count = 0;
        File[] children = file.listFiles();
        if (children == null || children.length == 0) return count;
        for (File child : children)
            if (child.exists())
                if (MimeType.getMimeType(WeUtils.getFileExtNoPoint(child.getAbsolutePath())) == 1)
                    count++;

        return count;
    }

    private String getFirstImagePath(File file) {
        File[] children = file.listFiles();
        if (children == null || children.length == 0) return "";

        // Scans from the last entry listFiles returns back to the first, and returns the first
        // match. It returns an empty string when no child matches.
        for (int i = children.length - 1; i >= 0; i--) {
            File child = children[i];
            if (child.exists())
                if (MimeType.getMimeType(WeUtils.getFileExtNoPoint(child.getAbsolutePath())) == 1)
                    return child.getAbsolutePath();
        }

        return "";
    }

    @Override
    public boolean onBackPressed() {
        // Behaves like the header back button, closing both activities, and returns true.
        getActivity().finish();
        ApplicationManager.getApplicationManager().finishActivity(ImagePickActivity.class);
        return true;
    }
}
