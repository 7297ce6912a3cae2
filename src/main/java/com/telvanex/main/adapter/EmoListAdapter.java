/*
 * Shows one page of the emoticon picker as grid cells, one per resource id. Cells are ImageViews
 * that are reused when the list hands one back.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.telvanex.core.common.Utils;

/**
 * One page of the emoticon picker: a grid cell with the drawable of each resource id.
 */
public class EmoListAdapter extends android.widget.BaseAdapter {

    private final Context mContext;
    private final int[] mImgIds;

    public EmoListAdapter(Context context, int[] imgIds) {
        this.mContext = context;
        this.mImgIds = imgIds;
    }

    @Override
    public int getCount() {
        return mImgIds.length;
    }

    @Override
    public Object getItem(int position) {
        return mImgIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Any recycled ImageView is reused; other views are ignored and a new cell is built.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(mContext);
            // Each cell fills its column width, is 40dp high with 6dp padding, and scales the icon
            // down to fit.
            int size = (int) Utils.dipToPx(mContext, 40);
            int padding = (int) Utils.dipToPx(mContext, 6);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // The drawable is set on every bind, so a reused cell never keeps its old icon.
        imageView.setImageResource(mImgIds[position]);
        return imageView;
    }
}
