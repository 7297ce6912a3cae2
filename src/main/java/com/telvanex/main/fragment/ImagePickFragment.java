/*
 * Shows a selectable grid of image paths and returns the checked ones to the caller. initView
 * reads the limit and single-check arguments, builds the adapter and keeps the preview and submit
 * buttons in sync with the checked count. It then loads up to 100 recent MediaStore paths on a
 * background thread. The header menu opens ImageAlbumActivity. A chosen folder comes back through
 * onNewIntent into updateView, which clears the grid and either lists that folder or reloads the
 * recent images. viewVersion is bumped on each switch so a late recent result is dropped. Submit
 * returns the checked paths with RESULT_OK and closes both activities.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.activity.ImageAlbumActivity;
import com.telvanex.main.adapter.ImagePickAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.ImageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ImagePickFragment extends WeWidget {

    /**
     * These keys are shared with ImageAlbumFragment and with callers, which must use the same
     * strings.
     */
    public static final String KEY_LIMIT_CHECK_NUM = "key_limit_check_num";
    public static final String KEY_SINGLE_CHECK = "key_single_check";
    public static final String KEY_CHECKED_PATH = "key_checked_path";
    public static final String KEY_FOLDER_TYPE = "key_folder_type";
    public static final String KEY_LAST_IMAGE_COUNT = "last_image_count";
    public static final String KEY_LAST_FIRST_IMAGE = "last_first_image";
    /**
     * FLAG values are sent by ImageAlbumFragment under KEY_FOLDER_TYPE; 0 is also the default when
     * the extra is missing.
     */
    public static final int FLAG_LAST_IMAGE_FOLDER = 0;
    public static final int FLAG_OTHER_IMAGE_FOLDER = 1;
    public static final int DEFAULT_MAX_CHECKED = 9;
    /**
     * Caps the recent list; the background loop stops once this many existing files are collected.
     */
    private static final int LAST_IMAGE_COUNT = 100;

    private GridView gvImage;
    private ImagePickAdapter adapter;

    private Button btnPreview;
    private Button btnSubmit;
    private TextView lblTitle;

    /**
     * Cleared only after the recent count and cover have actually been sent, so a click while the
     * grid is still empty tries again next time.
     */
    private boolean isFirstIn = true;
    private int limitCheckNum = DEFAULT_MAX_CHECKED;
    private boolean isSingleCheck;
    /**
     * A generation counter: updateView increments it on the UI thread, and each recent load
     * compares it with the value captured when that load was created.
     */
    private int viewVersion;

    /**
     * 这里处理文件夹点击事件
     */
    public void onNewIntent(Intent intent) {
        int code = intent.getIntExtra(KEY_FOLDER_TYPE, FLAG_LAST_IMAGE_FOLDER);
        if (code == FLAG_LAST_IMAGE_FOLDER)
            updateView(code, null);
        else if (code == FLAG_OTHER_IMAGE_FOLDER) {
            String folderPath = intent.getStringExtra("folderPath");
            // A folder intent without a path is ignored, leaving the grid unchanged.
            if (folderPath != null)
                updateView(code, folderPath);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_image_pick;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        findView();

        // Defaults to 9 when the caller passes no limit.
        limitCheckNum = getArguments().getInt(KEY_LIMIT_CHECK_NUM, DEFAULT_MAX_CHECKED);
        isSingleCheck = getArguments().getBoolean(KEY_SINGLE_CHECK, false);

        adapter = new ImagePickAdapter(getActivity(), limitCheckNum, isSingleCheck);
        gvImage.setAdapter(adapter);
        adapter.setCheckChangeListener(new ImagePickAdapter.checkChangeListener() {
            @Override
            public void onChange(List<String> checkList) {
                // For example, with a limit of 9 and 3 checked, submit reads confirm(3/9), or
                // confirm(3) in single-check mode, and preview reads preview(3).
                if (checkList.size() > 0) {
                    btnSubmit.setEnabled(true);
                    btnPreview.setEnabled(true);
                    btnPreview.setText(String.format("%s(%s)", getString(R.string.lbl_preview), checkList.size()));
                    if (isSingleCheck)
                        btnSubmit.setText(String.format("%s(%s)", getString(R.string.txt_confirm), checkList.size()));
                    else
                        btnSubmit.setText(String.format("%s(%s/%s)", getString(R.string.txt_confirm), checkList.size(), limitCheckNum));
                } else {
                    // With nothing checked, the labels reset and both buttons are disabled,
                    // matching their state set in findView.
                    btnPreview.setText(getString(R.string.lbl_preview));
                    btnSubmit.setText(getString(R.string.txt_confirm));
                    btnSubmit.setEnabled(false);
                    btnPreview.setEnabled(false);
                }
            }
        });

        getLastImagePath(LAST_IMAGE_COUNT);
    }

    /**
     * 头部处理
     */
    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.getBack().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                    ApplicationManager.getApplicationManager().finishActivity(ImageAlbumActivity.class);
                }
            });
            // Kept so updateView can retitle the header with the chosen folder's name.
            lblTitle = defaultHeader.getTitle();
            defaultHeader.setTitleContent(getString(R.string.txt_last_image));
            defaultHeader.getTxtMenu().setVisibility(View.VISIBLE);
            defaultHeader.setTxtMenuContent(getString(R.string.txt_photo));
            defaultHeader.getTxtMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnPhotoAlbum(v);
                }
            });
        }
    }

    private void findView() {
        gvImage = (GridView) findViewById(R.id.gvImage);
        btnPreview = (Button) findViewById(R.id.btnPreview);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);

        // Both buttons stay disabled until the adapter reports at least one check.
        btnSubmit.setEnabled(false);
        btnPreview.setEnabled(false);
        setOnClickListener(btnPreview);
        setOnClickListener(btnSubmit);
    }

    /**
     * 最近图片
     */
    private void getLastImagePath(int maxCount) {
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            Cursor cursor;
            final List<String> list = new ArrayList<String>();
            // Captured when the Runnable is constructed, before updateView can run again, so a
            // stale load can recognise itself.
            final int version = viewVersion;

            @Override
            public void run() {
                String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.DATE_ADDED};
                ContentResolver mContentResolver = getActivity().getContentResolver();
                cursor = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{projection[0]}, null, null, projection[1] + " DESC");
                try {
                    if (cursor != null && cursor.getCount() > 0) {
                        HashSet<String> cachePath = new HashSet<String>();
                        while (cursor.moveToNext()) {
                            //文件路径
                            final String path = cursor.getString(cursor.getColumnIndex(projection[0]));
                            // Empty paths, repeated paths and files no longer on disk are skipped.
                            // If the first 150 rows all exist and are distinct, only the newest
                            // 100 are kept.
                            if (!TextUtils.isEmpty(path)) {
                                if (!cachePath.contains(path)) {
                                    File file = new File(path);
                                    if (file.exists()) {
                                        cachePath.add(path);
                                        list.add(path);
                                        if (list.size() >= maxCount)
                                            break;
                                    }
                                }
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If the user switched folders while this load ran, viewVersion
                                // has moved on and the result is discarded rather than overwriting
                                // that folder's grid.
                                if (version != viewVersion)
                                    return;
                                adapter.clear();
                                adapter.addAll(list);
                                adapter.notifyDataSetChanged();
                                gvImage.setSelection(0);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.btnPreview:
                btnPreview(view);
                break;
            case R.id.btnSubmit:
                btnSubmit(view);
                break;
        }
    }

    private void btnPhotoAlbum(View v) {
        Intent intent = new Intent(getActivity(), ImageAlbumActivity.class);
        //防止多次跳转同一个界面
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The recent count and cover are sent to the album only once; later opens rely on the
        // album screen being reordered to front.
        if (isFirstIn) {
            if (adapter.getAll() != null && adapter.getAll().size() > 0) {
                intent.putExtra(KEY_LAST_IMAGE_COUNT, adapter.getAll().size());
                //最后的图片就是第一张
                intent.putExtra(KEY_LAST_FIRST_IMAGE, (String) adapter.getAll().get(0));
                isFirstIn = false;
            }
        }

        startActivity(intent);
    }

    private void btnPreview(View v) {
        ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
        List<String> checkedList = adapter.getCheckedList();
        for (String path : checkedList) {
            // The same path fills all three ImageInfo fields.
            ImageInfo imageInfo = new ImageInfo(path, path, path);
            list.add(imageInfo);
        }
        Intent intent = new Intent(getActivity(), CheckImageActivity.class);
        intent.putParcelableArrayListExtra("image_check", list);
        // Preview opens on the first checked image, and key_is_save is set to false for the
        // preview screen.
        intent.putExtra("image_page", 0);
        intent.putExtra("key_is_save", false);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    private void btnSubmit(View v) {
        Intent intent = new Intent();
        // The checked paths go back to the caller under KEY_CHECKED_PATH; ImageAlbumActivity is
        // closed as well so the caller is uncovered.
        intent.putStringArrayListExtra(KEY_CHECKED_PATH, (ArrayList<String>) adapter.getCheckedList());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
        ApplicationManager.getApplicationManager().finishActivity(ImageAlbumActivity.class);
    }

    /**
     * 获取文件夹下面所以图片
     */
    private List<String> getAllImagePathsByFolder(String folderPath) {
        List<String> list = new ArrayList<String>();

        File folder = new File(folderPath);
        File[] files = folder.listFiles();
        // A missing, unreadable or empty folder yields an empty list, and the grid is then left
        // blank.
        if (files == null || files.length == 0) return list;

        //图片从后面加
        for (int i = files.length - 1; i >= 0; i--) {
            File file = files[i];
            if (file.exists())
                if (MimeType.getMimeType(WeUtils.getFileExtNoPoint(file.getAbsolutePath())) == 1)
                    list.add(file.getAbsolutePath());
        }
        return list;
    }

    private void updateView(int code, String folderPath) {
        adapter.clear();
        // The counter is bumped before either branch so any recent load still in flight is
        // dropped.
        viewVersion++;
        if (code == FLAG_OTHER_IMAGE_FOLDER) {
            // The title becomes the last path segment, for example Camera for /sdcard/DCIM/Camera.
            lblTitle.setText(new File(folderPath).getName());
            // Unlike the recent list, the folder listing runs synchronously on the UI thread.
            adapter.addAll(getAllImagePathsByFolder(folderPath));
            adapter.notifyDataSetChanged();
        } else if (code == FLAG_LAST_IMAGE_FOLDER) {
            lblTitle.setText(R.string.txt_last_image);
            // Starts a fresh background load under the new version; the grid stays empty until it
            // posts.
            getLastImagePath(LAST_IMAGE_COUNT);
        }

        gvImage.setSelection(0);
    }

    @Override
    public boolean onBackPressed() {
        // Closes this activity and ImageAlbumActivity together, like the header back button, and
        // returns true.
        getActivity().finish();
        ApplicationManager.getApplicationManager().finishActivity(ImageAlbumActivity.class);
        return true;
    }
}
