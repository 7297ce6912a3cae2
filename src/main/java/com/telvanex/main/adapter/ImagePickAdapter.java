/*
 * Backs a grid of selectable images, keyed by path string, and keeps the chosen paths in one list
 * that the click handler, the row binding and getCheckedList all share. In single mode a tap
 * replaces the selection and redraws every row. In multiple mode a tap toggles only the tapped
 * row, up to limitCheckNum paths. After each accepted change the listener receives that same live
 * list object.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telvanex.main.R;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 图片选择适配器
 */
public class ImagePickAdapter extends BaseAdapter<String> {

    private LayoutInflater inflater;
    private List<String> checkedList;
    /**
     * Cap used only in multiple mode; single mode never reads it.
     */
    private int limitCheckNum;
    private boolean isSingleCheck;

    public ImagePickAdapter(Context context, int limitCheckNum, boolean isSingleCheck) {
        super(context);
        inflater = LayoutInflater.from(context);
        checkedList = new ArrayList<>();
        this.limitCheckNum = limitCheckNum;
        this.isSingleCheck = isSingleCheck;
    }

    public List<String> getCheckedList() {
        return checkedList;
    }

    /**
     * Does not notify the adapter, so a caller must refresh the grid for the marks to disappear.
     */
    public void clearChecked() {
        checkedList.clear();
    }

    private checkChangeListener checkChangeListener;

    public interface checkChangeListener {
        void onChange(List<String> checkedList);
    }

    public void setCheckChangeListener(checkChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, String item, ViewGroup parent) {
        final ImageView picImage = (ImageView) helper.getView(R.id.ivPic);
        final ImageView checkImage = (ImageView) helper.getView(R.id.ivCheck);
        // The handler reads the path from the tag rather than from item, so it acts on whatever
        // path the row was last bound to.
        picImage.setTag(item);
        picImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = (String) v.getTag();
                if (isSingleCheck) {
                    if (checkedList.contains(path)) {
                        checkedList.remove(path);
                    } else {
                        checkedList.clear();
                        checkedList.add(path);
                    }
                    // A full redraw is needed because the previously chosen path may sit in
                    // another visible row whose mark must be cleared.
                    notifyDataSetChanged();
                } else {
                    if (checkedList.contains(path)) {
                        checkedList.remove(path);
                        picImage.clearColorFilter();
                        checkImage.setVisibility(View.GONE);
                    } else {
                        // Example: with limitCheckNum 9 and 9 paths chosen, a tenth tap shows the
                        // tip and returns before the listener runs, so the selection is unchanged.
                        if (checkedList.size() >= limitCheckNum) {
                            String tip = String.format(mContext.getString(R.string.tip_max_checked), limitCheckNum);
                            MainService.toast(tip);
                            return;
                        }
                        checkedList.add(path);
                        picImage.setColorFilter(Color.parseColor("#66000000"));
                        checkImage.setVisibility(View.VISIBLE);
                    }
                }
                if (checkChangeListener != null) {
                    checkChangeListener.onChange(checkedList);
                }
            }
        });

        // Rows are recycled, so both the checked and the unchecked look must be set on every bind,
        // not only on tap.
        if (checkedList.contains(item)) {
            picImage.setColorFilter(Color.parseColor("#66000000"));
            checkImage.setVisibility(View.VISIBLE);
        } else {
            picImage.clearColorFilter();
            checkImage.setVisibility(View.GONE);
        }

        UILHelper.loadImageUrl(item, picImage, R.drawable.public_head_loading);
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        // Inflated with a null parent, so layout params from the layout's root element are not
        // applied here.
        View view = inflater.inflate(R.layout.layout_image_item, null);
        return view;
    }

}
