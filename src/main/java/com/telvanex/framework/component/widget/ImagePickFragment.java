/*
 * Shows a grid of local images and uploads the tapped one through ImagePickPresenter, passing
 * along the click and params from the arguments. Once the activity is created, MediaScanTask runs
 * with this fragment on ThreadPoolHelper's cached pool. The fields albums, imagePaths, albumName
 * and the adapters are package-private, so such helpers can reach them. The album button opens a
 * bottom dialog whose list starts with an all-images entry, named albumName and shown with the
 * first entry of imagePaths, followed by albums. The static helpers scan a single folder level and
 * count a file as an image when MimeType returns 1 for its extension.
 */
package com.telvanex.framework.component.widget;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.R;
import com.telvanex.framework.adapter.ImageAlbumAdapter;
import com.telvanex.framework.adapter.ImagePickAdapter;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.glide.GlidePauseOnScrollListener;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.component.DaggerFragmentComponent;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mvp.presenter.ImagePickPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ImagePickFragment extends WeWidget implements AdapterView.OnItemClickListener {
    public static final String KEY_CLICK = "key_click";
    /**
     * Filled by the Dagger component built in inject, through ImagePickFragment_MembersInjector.
     */
    @Inject
    ImagePickPresenter presenter;
    GridView gridView;
    RelativeLayout albumLayout;
    TextView albumText;
    private LinearLayout titleLayout;
    ImagePickAdapter pickAdapter;
    ImageAlbumAdapter albumAdapter;
    private Click click;
    private LayoutInflater inflater;
    /**
     * Folder entries for the album dialog. A new dialog adapter is built on this list each time
     * the dialog opens.
     */
    List<ImageAlbum> albums;
    /**
     * Image paths for the grid. onClick reads index 0 as the cover of the all-images entry.
     */
    List<String> imagePaths;
    /**
     * Label of the all-images entry, also stored as the initial tag of albumLayout, which records
     * the checked album.
     */
    String albumName;
    private String guideImg;
    private Bundle params;

    // 统计文件夹中图片文件的数量
    static int countImages(File folder) {
        // Counts direct children only, with no recursion. It returns 0 when listFiles gives null
        // (not a directory or not readable) or an empty array.
        int count = 0;
        File[] files = folder.listFiles();
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (file.exists() && MimeType.getMimeType(getFileExtension(file.getAbsolutePath())) == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    // 按倒序列出文件夹中的图片路径
    static List<String> listImagePaths(String folderPath) {
        // The order of listFiles is unspecified, so reversing it does not mean newest first. A
        // folder that can't be listed yields an empty list.
        List<String> list = new ArrayList<>();
        File[] files = new File(folderPath).listFiles();
        if (files != null && files.length != 0) {
            for (int index = files.length - 1; index >= 0; index--) {
                File file = files[index];
                String extension = getFileExtension(file.getAbsolutePath());
                if (file.exists() && MimeType.getMimeType(extension) == 1) {
                    list.add(file.getAbsolutePath());
                }
            }
        }
        return list;
    }

    static void hideView(ImagePickFragment fragment, View view) {
        // GONE also removes the view from layout, not just from sight.
        fragment.setVisible(view, View.GONE);
    }

    // 返回文件夹中最后一个图片文件的路径，没有则返回空串
    static String findLastImagePath(File folder) {
        // Scanning from the end and stopping at the first image gives the same path that
        // listImagePaths puts first for the same listing. The result is "" both when the folder
        // has no image and when it can't be listed.
        File[] files = folder.listFiles();
        if (files != null && files.length != 0) {
            for (int index = files.length - 1; index >= 0; index--) {
                File file = files[index];
                if (file.exists() && MimeType.getMimeType(getFileExtension(file.getAbsolutePath())) == 1) {
                    return file.getAbsolutePath();
                }
            }
            return "";
        }
        return "";
    }

    /**
     * Returns the text after the last dot with its case kept, for example "/a/b.JPG" gives "JPG".
     * It returns "" for null, for no dot, or for a trailing dot. A dot only in a directory name
     * also counts, so "/a.b/c" gives "b/c".
     */
    static String getFileExtension(String path) {
        try {
            if (path != null && path.lastIndexOf(".") != -1) {
                return path.substring(path.lastIndexOf(".") + 1, path.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return "";
    }

    /**
     * One row of the album dialog: a folder path (or the all-images label), a cover image path and
     * an image count. As an inner class, each instance is tied to a fragment.
     */
    public class ImageAlbum {
        private String folderPath;//文件夹的路径
        private String lastImagePath;//文件夹中最后添加的图片路径
        private int childCount;

        public int getChildCount() {
            return childCount;
        }

        public String getFolderPath() {
            return folderPath;
        }

        public String getLastImagePath() {
            return lastImagePath;
        }

        public void setChildCount(int childCount) {
            this.childCount = childCount;
        }

        public void setFolderPath(String folderPath) {
            this.folderPath = folderPath;
        }

        public void setLastImagePath(String lastImagePath) {
            this.lastImagePath = lastImagePath;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_modifyhead_image_pick;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // The click and params come as parcelables from the arguments and are passed unchanged to
        // each upload. When params is absent, guideImg stays null.
        click = getArguments().getParcelable(KEY_CLICK);
        params = getArguments().getParcelable("__KEY__PARAMS__");
        if (params != null) {
            guideImg = params.getString("KEY_GUIDEIMG");
        }
        titleLayout = (LinearLayout) findViewById(R.id.llTitle);
        Component titleCpn = MappParser.parseComponent(getResources().getXml(R.xml.default_image_pick_title));
        String mAppId = MappManager.getInstance(getActivity()).getPortalMapp().getAppId();
        Component widgetCpn = titleCpn.getChildCmp("widgetcustom");
        widgetCpn.setAppId(mAppId);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), widgetCpn, mAppId, titleLayout, null);
        gridView = (GridView) findViewById(R.id.gvImage);
        albumLayout = (RelativeLayout) findViewById(R.id.rlAlbum);
        albumText = (TextView) findViewById(R.id.tvAlbum);
        setOnClickListener(albumLayout);
        setOnClickListener(albumText);
        this.inflater = inflater;
        albums = new ArrayList<>();
        imagePaths = new ArrayList<>();
        albumName = getString(R.string._txt_image_album_name);
        // onClick reads this tag to highlight the checked album in the dialog.
        albumLayout.setTag(albumName);
        pickAdapter = new ImagePickAdapter(getActivity());
        gridView.setAdapter(pickAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new GlidePauseOnScrollListener(this, false, true));
    }

    @Override
    protected void inject(View view) {
        DaggerFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule())
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Image scanning runs off the main thread, started only after the activity exists.
        ThreadPoolHelper.getInstance().execInCached(new MediaScanTask(this));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.rlAlbum || id == R.id.tvAlbum) {
            // The dialog is shown first, because AlertDialog installs its own layout when first
            // shown. That would replace a content view set earlier.
            AlertDialog builder = new AlertDialog.Builder(getActivity()).show();
            builder.setCanceledOnTouchOutside(true);
            View imgListView = inflater.inflate(R.layout.layout_image_list_album, null);
            ListView listView = (ListView) imgListView.findViewById(R.id.listview);
            listView.setOnItemClickListener(new AlbumItemClickListener(this, builder));
            ImageAlbum all = new ImageAlbum();
            all.setFolderPath(albumName);
            // Throws IndexOutOfBoundsException if no image paths have been collected yet.
            all.setLastImagePath(imagePaths.get(0));
            albumAdapter = new ImageAlbumAdapter(getActivity(), albums);
            albumAdapter.add(0, all);
            albumAdapter.setCurChecked((String) albumLayout.getTag());
            listView.setAdapter(albumAdapter);
            builder.setContentView(imgListView);
            Window window = builder.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Example: on a 1920 px tall display the dialog is 1920*7/10 = 1344 px high. It is
            // anchored to the bottom, and with BOTTOM gravity, y lifts it 44 dp above the bottom
            // edge.
            params.height = getActivity().getWindowManager().getDefaultDisplay().getHeight() * 7 / 10;
            params.gravity = Gravity.BOTTOM;
            params.windowAnimations = R.style.dialoganim;
            params.y = (int) Utils.dipToPx(getActivity(), 44.0F);
            window.setAttributes(params);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String path = pickAdapter.getItem(position);
        // Without a network only a toast is shown and nothing is uploaded.
        if (!Utils.hasNetwork(getActivity())) {
            ((BaseActivity) getActivity()).toast(getString(R.string.txt_no_network));
        } else {
            // Only the exact value "guide_img" is forwarded; any other guideImg value is passed as
            // null.
            if (guideImg != null && guideImg.equals("guide_img")) {
                presenter.upload(view, path, click, params, guideImg);
            } else {
                presenter.upload(view, path, click, params, null);
            }

        }
    }
}
