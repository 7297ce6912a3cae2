/*
 * Zoomable image page: it inflates a PhotoView with a circular progress bar and save controls, and
 * loads an ImageInfo's URI through UILHelper with a default placeholder. setUrl binds the image
 * and stores it as the tag of both save controls. The click handlers read that tag back, call
 * saveImage, and then disable both controls. Each constructor sets mContext before init, because
 * init inflates and reads display metrics through it.
 */
package com.telvanex.main.widget.photo.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvanex.main.R;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.widget.CircleProgressBar;
import com.telvanex.main.widget.photo.PhotoView;
import com.telvanex.main.widget.photo.PhotoViewAttacher;

/**
 * 点击图片
 *
 */
public class UrlAndFileTouchImageView extends FrameLayout {

    public static final String TAG = UrlAndFileTouchImageView.class.getSimpleName();
    protected CircleProgressBar mProgressBar;
    protected PhotoView mImageView;
    /**
     * Assigned before init, because init reads resources and inflates through this context.
     */
    protected Context mContext;

    private ImageInfo imageInfo;
    private Button btnSave;
    private LinearLayout llSave;
    private boolean isSave;//是否允许保存图片

    public UrlAndFileTouchImageView(Context ctx) {
        super(ctx);
        mContext = ctx;
        init();

    }

    public UrlAndFileTouchImageView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        init();
    }

    public void setIsSave(boolean isSave){
        this.isSave = isSave;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener onViewTapListener) {
        mImageView.setOnViewTapListener(onViewTapListener);
    }

    public PhotoView getImageView() {
        return mImageView;
    }

    protected void init() {
        DisplayMetrics dis = mContext.getResources().getDisplayMetrics();
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.layout_touch_image, this, true);
        int width = dis.widthPixels;
        int height = dis.heightPixels;
        mImageView = (PhotoView) view.findViewById(R.id.touch_image);
        if (mImageView != null) {
            // MATRIX scale type makes the image draw through the view's image matrix, so zoom and
            // pan transforms are not replaced by a fit mode.
            mImageView.setScaleType(ImageView.ScaleType.MATRIX);
            // Minimum size is 95% of the screen; for example, a 1080 x 1920 display gives 1026 x
            // 1824.
            mImageView.setMinimumWidth((int) (width * 0.95));
            mImageView.setMinimumHeight((int) (height * 0.95));
            mImageView.setZoomable(true);
        }
        mProgressBar = (CircleProgressBar) view.findViewById(R.id.touch_prog);
        llSave = (LinearLayout)view.findViewById(R.id.llSave);
        btnSave = (Button)view.findViewById(R.id.btnSave);
        llSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the ImageInfo from setUrl, so setUrl must run before a click;
                // disabling both controls stops a second save from this view.
                ImageInfo imageInfo = (ImageInfo)v.getTag();
                imageInfo.saveImage();
                llSave.setEnabled(false);
                btnSave.setEnabled(false);
            }
        });
        btnSave.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the row click, for taps that land on the button itself.
                ImageInfo imageInfo = (ImageInfo)v.getTag();
               imageInfo.saveImage();
                llSave.setEnabled(false);
                btnSave.setEnabled(false);
            }
        });
    }


    /**
     * Hides the progress bar and save button, then loads the URI with default_img as placeholder.
     */
    public void setUrl(ImageInfo obj) {
        imageInfo = obj;
        btnSave.setTag(imageInfo);
        llSave.setTag(imageInfo);
        mProgressBar.setVisibility(View.GONE);
        btnSave.setVisibility(View.GONE);
        UILHelper.loadImageUrl(imageInfo.getUri(), mImageView, R.drawable.default_img);
    }
}
