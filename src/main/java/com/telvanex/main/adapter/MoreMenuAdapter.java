/*
 * Shows one page of the chat "more" menu in a grid. genConvertView builds each cell in code with
 * fixed child ids, and convert finds those children through the ViewHolderHelper to bind them.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.model.MenuInfo;

import java.util.List;

/**
 * One page of the chat "more" menu: each cell shows a menu's icon above its title. Hidden menus
 * keep their cell but show nothing.
 */
public class MoreMenuAdapter extends BaseAdapter<MenuInfo> {

    /**
     * These ids only need to be unique inside one cell, since lookups go through that cell's
     * helper.
     */
    private static final int ID_IMAGE = 1;
    private static final int ID_TEXT = 2;

    public MoreMenuAdapter(Context context, List<MenuInfo> menus) {
        super(context);
        // Copies the given menus once; later changes to the caller's list do not show here.
        mData.addAll(menus);
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        LinearLayout cell = new LinearLayout(mContext);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) Utils.dipToPx(mContext, 8);
        cell.setPadding(padding, padding, padding, padding);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        ImageView image = new ImageView(mContext);
        image.setId(ID_IMAGE);
        int size = (int) Utils.dipToPx(mContext, 48);
        // The icon is 48dp square, with the title below, both centred in a cell with 8dp padding.
        cell.addView(image, new LinearLayout.LayoutParams(size, size));
        TextView text = new TextView(mContext);
        text.setId(ID_TEXT);
        text.setGravity(Gravity.CENTER);
        cell.addView(text, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return cell;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, MenuInfo item, ViewGroup parent) {
        ImageView image = helper.getView(ID_IMAGE);
        image.setImageResource(item.imgsrc);
        helper.setText(ID_TEXT, item.title);
        // INVISIBLE rather than GONE keeps the cell's space, so the other menus keep their places
        // in the grid.
        helper.convertView.setVisibility(item.ishide ? View.INVISIBLE : View.VISIBLE);
    }
}
