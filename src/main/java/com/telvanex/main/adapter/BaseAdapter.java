package com.telvanex.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter base: keeps the rows in mData, builds a row view once per recycled view through
 * genConvertView, and fills it per position through convert with a ViewHolderHelper that caches
 * the row's child views. The mutators change the rows only: callers (and subclasses that rebuild
 * their rows in notifyDataSetChanged) notify the list themselves.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {

    protected Context mContext;
    protected List<T> mData = new ArrayList<T>();

    public BaseAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Builds a new row view for the given view type.
     */
    protected abstract View genConvertView(int itemViewType, int position, ViewGroup parent);

    /**
     * Fills a row. Subclasses override this form or the longer one below.
     */
    protected void convert(int itemViewType, ViewHolderHelper helper, T item, ViewGroup parent) {
    }

    /**
     * Fills a row; convertView is the recycled view handed to getView (null for a new row).
     */
    protected void convert(int itemViewType, ViewHolderHelper helper, T item, ViewGroup parent, View convertView, int position) {
        convert(itemViewType, helper, item, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        ViewHolderHelper helper;
        if (convertView != null && convertView.getTag() instanceof ViewHolderHelper) {
            helper = (ViewHolderHelper) convertView.getTag();
        } else {
            View view = genConvertView(itemViewType, position, parent);
            helper = new ViewHolderHelper(view);
            view.setTag(helper);
        }
        helper.setPosition(position);
        convert(itemViewType, helper, getItem(position), parent, convertView, position);
        return helper.convertView;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getAll() {
        return mData;
    }

    public int indexOf(T item) {
        return mData.indexOf(item);
    }

    public void add(T item) {
        mData.add(item);
    }

    public void add(int location, T item) {
        mData.add(location, item);
    }

    public void addAll(List<T> items) {
        mData.addAll(items);
    }

    public void addAll(int location, List<T> items) {
        mData.addAll(location, items);
    }

    public void set(int location, T item) {
        mData.set(location, item);
    }

    public void remove(T item) {
        mData.remove(item);
    }

    public void remove(int location) {
        mData.remove(location);
    }

    public void replaceAll(List<T> items) {
        mData.clear();
        mData.addAll(items);
    }

    public void clear() {
        mData.clear();
    }
}
