/*
 * Shows one image, named by a path in the activity's intent, in a zoomable view with left and
 * right rotation buttons and a send action that hands a JPEG path back to the calling activity.
 * The header is built first, then the views are found, then the data is set up. setData reads the
 * path and the type from the intent. The image is decoded on a pooled thread with the window size,
 * rotated by the degree stored for the file, and then posted to the UI thread. There it becomes
 * the shared bitmap field, which the rotate buttons replace and send writes to disk. Tapping the
 * image toggles the top and bottom bars.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.widget.photo.PhotoView;
import com.telvanex.main.widget.photo.PhotoViewAttacher;

import java.io.File;

public class PreviewPicFragment extends WeWidget {

    /**
     * Intent extra keys; setData reads PATH and TYPE from the hosting activity's intent.
     */
    public static String PATH = "path";
    public static String CHATID = "chatId";
    public static String TYPE = "TYPE";
    /**
     * Values of the TYPE extra. They choose the target directory in getRotatePath and the send
     * branch in btnSend. TYPE_OTHER is used when the extra is absent.
     */
    public static final int TYPE_CHAT = 0;
    public static final int TYPE_SNS = 1;
    public static final int TYPE_OTHER = 2;

    private LinearLayout topBar;
    private Button rightRotate, leftRotate;
    private RelativeLayout bottomBar;
    private PhotoView photoView;
    private ProgressBar progressBar;
    /**
     * The decoded image. It stays null until the background load succeeds, and rotate and send do
     * nothing while it is null.
     */
    private Bitmap bitmap;

    /**
     * True while the bars are visible; they start visible, and each tap flips the state.
     */
    private boolean isShow = true;


    private String currentPath;
    private int type;
    /**
     * Length in bytes of the file at currentPath, shown formatted in picSize once loading
     * finishes.
     */
    private long fileSize = 0;
    private TextView picSize;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_picture;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: setData registers listeners on, and loads into, views that findView
        // must have set first.
        super.initView(inflater, container, savedInstanceState);
        initHeader();
        findView();
        setData();
    }

    private void initHeader() {
        ViewStub viewStubHeader = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // genHeader reports whether the default header was built. If it was not, topBar stays
        // null, which show and hide allow for.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStubHeader);
        if (isDefault) {
            topBar = (LinearLayout) defaultHeader.getHeaderRoot();
            defaultHeader.setTitleContent(getString(R.string.lbl_preview));
            defaultHeader.getTxtMenu().setVisibility(View.VISIBLE);
            defaultHeader.setTxtMenuContent(getString(R.string.lbl_send));
            // The header's menu text acts as the Send button.
            defaultHeader.getTxtMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSend();
                }
            });
        }
    }

    private void findView() {
        picSize = (TextView) findViewById(R.id.pic_size);
        rightRotate = (Button) findViewById(R.id.right_rotate);
        leftRotate = (Button) findViewById(R.id.left_rotate);
        photoView = (PhotoView) findViewById(R.id.zoomView);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    private void setData() {
        currentPath = getActivity().getIntent().getStringExtra(PATH);
        type = getActivity().getIntent().getIntExtra(TYPE, TYPE_OTHER);
        // With no path there is nothing to show, so the activity ends with RESULT_CANCELED and no
        // listeners or load are started.
        if (WeUtils.isEmptyOrNull(currentPath)) {
            btnBack();
            return;
        }
        registerListener();
        genImage();
    }

    private void registerListener() {
        // Both rotate buttons go to this fragment's onClick, which tells them apart by view id.
        rightRotate.setOnClickListener(this);
        leftRotate.setOnClickListener(this);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (isShow) {
                    hide();
                } else {
                    show();
                }

            }
        });
    }

    private void genImage() {
        WindowManager manager = getActivity().getWindowManager();

        // The window size is read here on the calling thread and captured as final values for the
        // worker runnable, which passes it to the decoder.
        final int window_width = manager.getDefaultDisplay().getWidth();
        final int window_height = manager.getDefaultDisplay().getHeight();
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                final Bitmap bit = copressImage(currentPath, window_width, window_height);
                // The result is applied inside runOnUiThread, because the views below may only be
                // changed there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bit != null) {
                            bitmap = bit;
                            progressBar.setVisibility(View.GONE);
                            photoView.setImageBitmap(bitmap);

                            // Zoom and MATRIX scaling are switched on only once a bitmap is set.
                            photoView.setZoomable(true);
                            photoView.setScaleType(ImageView.ScaleType.MATRIX);
                        } else {
                            // A failed decode cancels and finishes the activity.
                            btnBack();
                        }
                        // The size label is set in both branches, right after btnBack in the
                        // failure case.
                        fileSize = new File(currentPath).length();
                        picSize.setText(WeUtils.HRSize(fileSize));
                    }
                });


            }
        });
    }


    private void show() {
        isShow = true;
        if (topBar != null)
            topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
    }

    private void hide() {
        isShow = false;
        if (topBar != null)
            topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; any other id is ignored.
        switch (v.getId()) {
            case R.id.right_rotate:
                rigthRotate();
                break;
            case R.id.left_rotate:
                leftRotate();
                break;
            default:
                break;
        }
    }

    private void btnBack() {
        // RESULT_CANCELED tells the caller that no path is being returned.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    private void btnSend() {
        // Send does nothing until the image has loaded. currentPath is then replaced by the .jpg
        // target path for the current type, and each branch saves and returns that path. With an
        // unknown type no result is set, but the activity still finishes.
        if (bitmap != null) {
            currentPath = getRotatePath();
            switch (type) {
                case TYPE_CHAT:
                    sendIMPic();
                    break;
                case TYPE_SNS:
                    sendSnsPic();
                    break;
                case TYPE_OTHER:
                    sendOtherPic();
                    break;
                default:
                    break;
            }
            getActivity().finish();
        }
    }

    private void sendOtherPic() {
        String pathTemp = DirManager.getInstance(getActivity()).getPath("tmp");
        // The bitmap, with any rotation applied, is written as JPEG only when the target lies
        // under the tmp directory, which getRotatePath's TYPE_OTHER path does. The path is then
        // returned under the extra "path".
        if (currentPath.startsWith(pathTemp)) {
            WeUtils.saveBitmapPic(bitmap, currentPath, Bitmap.CompressFormat.JPEG);
        }
        Intent intent = new Intent();
        intent.putExtra("path", currentPath);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    private void sendSnsPic() {
        String pathSns = DirManager.getInstance(getActivity()).getPath("sns");
        // Same as sendOtherPic, but the check is against the sns directory.
        if (currentPath.startsWith(pathSns)) {
            WeUtils.saveBitmapPic(bitmap, currentPath, Bitmap.CompressFormat.JPEG);
        }

        Intent intent = new Intent();
        intent.putExtra("path", currentPath);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    private void sendIMPic() {
        // The receive directory is looked up per user, using AppManager's jid.
        String pathRecv = DirManager.getInstance(getActivity()).getPath(AppManager.getInstance(getActivity()).getJid(), "receive");
        if (currentPath.startsWith(pathRecv)) {
            WeUtils.saveBitmapPic(bitmap, currentPath, Bitmap.CompressFormat.JPEG);
        }

        Intent intent = new Intent();
        intent.putExtra("path", currentPath);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    private void rigthRotate() {
        if (bitmap != null) {
            // The displayed bitmap is replaced by one rotated +90 degrees, so repeated presses add
            // up and are kept when it is sent.
            bitmap = WeUtils.rotaingImage(90, bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }

    private void leftRotate() {
        if (bitmap != null) {
            // Mirror of rigthRotate, using -90 degrees.
            bitmap = WeUtils.rotaingImage(-90, bitmap);
            photoView.setImageBitmap(bitmap);
        }
    }

    private void zoomIn() {
        photoView.setScale(1.25f);
    }

    private void zoomOut() {

        photoView.setScale(0.8f);
    }

    /**
     * Runs on the worker thread. The stored rotation degree is read even if decoding fails, and
     * null is returned whenever loadImage gives null.
     */
    private Bitmap copressImage(String path, int screenWidth, int screenHeight) {
        Bitmap bmap = WeUtils.loadImage(path, screenWidth, screenHeight);
        int degree = WeUtils.readPictureDegree(path);
        if (bmap != null)
            return WeUtils.rotaingImage(degree, bmap);

        return null;
    }


    /**
     * Builds the output path as directory + file name from WeUtils.getFileName + ".jpg". The chat
     * and tmp cases insert "/" between directory and name, while the sns case appends the name
     * straight to the sns path. Any other type returns "".
     */
    private String getRotatePath() {
        String pathTemp;
        String pathPic = "";
        switch (type) {
            case TYPE_CHAT:
                String pathRecv = DirManager.getInstance(getActivity()).getPath(AppManager.getInstance(getActivity()).getJid(), "receive");
                pathPic = pathRecv + "/" + WeUtils.getFileName(currentPath) + ".jpg";
                break;
            case TYPE_SNS:
                String pathSns = DirManager.getInstance(getActivity()).getPath("sns");
                pathPic = pathSns + WeUtils.getFileName(currentPath) + ".jpg";
                break;
            case TYPE_OTHER:
                pathTemp = DirManager.getInstance(getActivity()).getPath("tmp");
                pathPic = pathTemp + "/" + WeUtils.getFileName(currentPath) + ".jpg";
            // TYPE_OTHER has no break and runs on into default, which only breaks.
            default:
                break;
        }
        return pathPic;
    }

}
