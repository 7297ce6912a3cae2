/*
 * Builds one full-size UrlAndFileTouchImageView per page, passing it the page's ImageInfo, the
 * save flag and the tap listener, and adds it to the container. The view itself is returned as the
 * page key that the base class compares and removes.
 */
package com.telvanex.main.widget.photo.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.widget.photo.PhotoViewAttacher;

import java.util.List;

/**
 * Pages of zoomable images, each loaded from its ImageInfo's uri (a web address or a file).
 */
public class UrlAndFilePagerAdapter extends BasePagerAdapter<ImageInfo> {

    private boolean mIsSave;
    private PhotoViewAttacher.OnViewTapListener mOnViewTapListener;

    public UrlAndFilePagerAdapter(Context context, List<ImageInfo> resources) {
        super(context, resources);
    }

    /**
     * Copied into each view as it is created, so a later change reaches only pages built
     * afterwards; the tap listener behaves the same way.
     */
    public void setIsSave(boolean isSave) {
        mIsSave = isSave;
    }

    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
        mOnViewTapListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        UrlAndFileTouchImageView view = new UrlAndFileTouchImageView(mContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setIsSave(mIsSave);
        view.setUrl(mResources.get(position));
        view.setOnViewTapListener(mOnViewTapListener);
        container.addView(view, 0);
        return view;
    }
}
