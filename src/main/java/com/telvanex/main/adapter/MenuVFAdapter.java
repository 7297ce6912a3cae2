/*
 * Splits a list of menu entries into pages of eight and serves each page as one item. Each page's
 * view is a grid filled by a MoreMenuAdapter. initData builds the pages once, in the constructor.
 * Taps inside a page's grid go to the OnMenuClick listener with the tapped entry.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telvanex.main.R;
import com.telvanex.main.model.MenuInfo;
import com.telvanex.main.widget.WeGridView;

import java.util.ArrayList;
import java.util.List;

public class MenuVFAdapter extends android.widget.BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<List<MenuInfo>> mMenus;
    private List<MenuInfo> data;
    private int pageSize = 8;
    private OnMenuClick onMenuClick;

    public MenuVFAdapter(Context context, List<MenuInfo> menus) {
        // Copies the incoming list, so the pages, which are subList views of data, do not depend
        // on later changes to the caller's list.
        this.data = new ArrayList<MenuInfo>();
        data.addAll(menus);
        mMenus = new ArrayList<List<MenuInfo>>();
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        initData();
    }


    public void setOnMenuClick(OnMenuClick onMenuClick) {
        this.onMenuClick = onMenuClick;
    }

    /**
     * Example: 19 entries give page 2 and remainder 3, so the pages cover 0–7, 8–15 and 16–18. 16
     * entries give exactly two full pages and no tail, and an empty list gives no pages.
     */
    private void initData() {
        mMenus.clear();
        int size = data.size();
        if (size > 0) {
            int page = size / pageSize;
            int remainder = size % pageSize;
            for (int i = 0; i < page; i++) {
                int start = i * pageSize;
                mMenus.add(data.subList(start, pageSize + start));
            }
            int start = page * pageSize;
            if (remainder > 0) {
                mMenus.add(data.subList(start, start + remainder));
            }
        }
    }


    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public List<MenuInfo> getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<MenuInfo> ms = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_menu_vf_item, null);
        }

        // Only a WeGridView root is filled; any other inflated view is returned unchanged.
        if (convertView instanceof WeGridView) {
            final WeGridView fv = (WeGridView) convertView;
            // A new inner adapter is built on each bind, so a recycled grid always shows the page
            // for this position and reports that page's entries.
            final MoreMenuAdapter mAdapter = new MoreMenuAdapter(mContext, ms);
            fv.setAdapter(mAdapter);
            fv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (onMenuClick != null) {
                        onMenuClick.onItemClick(mAdapter.getItem(position));
                    }
                }
            });
        }
        return convertView;
    }

    public interface OnMenuClick {
        void onItemClick(MenuInfo info);
    }
}
