/*
 * Lists friend search results with an add button per row, using the "search_list" component's
 * "list" child when present and a fixed layout otherwise. genConvertView and convert test the same
 * condition, so each row is filled the way it was built. Each data change runs under mLock and is
 * followed by notifyDataSetChanged. checkedList holds ids passed to addChecked, so those rows show
 * as added before the contacts store knows them, and clicks go to the listener from
 * setOnClickListener, which finds the row position on the button's tag.
 */
package com.telvanex.main.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.FriendInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddFriendListAdapter extends BaseAdapter<FriendInfo> {
    /**
     * Ids recorded by addChecked; any row whose jid is listed shows the added text and a disabled
     * button.
     */
    private List<String> checkedList;
    private View.OnClickListener onClickListener;
    private Map<String, Component> mComponents;
    /**
     * Serializes the four mutating overrides below; getItem reads mData without taking it.
     */
    private final Object mLock = new Object();

    public AddFriendListAdapter(Context context, Map<String, Component> components) {
        super(context);
        // A null map is replaced by an empty one, which sends every row to the fixed-layout
        // branch.
        mComponents = components == null ? new HashMap<String, Component>() : components;
        checkedList = new ArrayList<>();
    }

    public void addChecked(String bareid) {
        // Duplicates are kept, which is harmless because isChecked only tests membership.
        checkedList.add(bareid);
    }

    public boolean isChecked(String bareid) {
        return checkedList.contains(bareid);
    }

    public void clearChecked() {
        checkedList.clear();
    }

    public FriendInfo getItem(String account) {
        // The lookup uses a probe FriendInfo built from the account, so matching depends on
        // FriendInfo.equals; null is returned when nothing matches.
        int index = mData.indexOf(new FriendInfo(account));
        return index == -1 || index >= mData.size() ? null: mData.get(index);
    }

    @Override
    public void add(FriendInfo object) {
        // The change and its notification happen under one lock, so another mutator cannot slip in
        // between them.
        synchronized (mLock) {
            mData.add(object);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addAll(List<FriendInfo> items) {
        synchronized (mLock) {
            mData.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        synchronized (mLock) {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public void remove(FriendInfo object) {
        synchronized (mLock) {
            mData.remove(object);
            notifyDataSetChanged();
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        // Must make the same choice as convert, which looks up the same key and child.
        Component component = mComponents.get("search_list");
        View view;
        if (component != null) {
            Component cmp = component.getChildCmp("list");
            if (cmp != null) {
                LinearLayout layoutContainer = new LinearLayout(mContext);
                view = layoutContainer;
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutContainer.setLayoutParams(layoutParams);
                InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
                inflaterManager.inflate((Activity) mContext, cmp, component.getAppId(), layoutContainer, null);
                return view;
            }
        }
        // Inflated against parent without attaching, so the layout's own params are resolved for
        // the list.
        view = LayoutInflater.from(mContext).inflate(R.layout.layout_addfriend_list_item, parent, false);
        return view;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, FriendInfo item, ViewGroup parent) {
        Component component = mComponents.get("search_list");
        if (component != null) {
            Component cmp = component.getChildCmp("list");
            if (cmp != null) {
                WeImage head = (WeImage) helper.getView(Utils.generateId("friend_headpic"));
                helper.setText(Utils.generateId("friend_name"), item.getNickName());
                WeText btnAddFrind = (WeText) helper.getView(Utils.generateId("friend_add"));
                // Text, style and enabled state are reset first because a reused view may still
                // carry another item's added state.
                btnAddFrind.setText(mContext.getString(R.string.lbl_add));
                InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
                inflaterManager.setCssClass(btnAddFrind, Component.State.ACTIVE);
                btnAddFrind.setEnabled(true);
                WeContact contact = WeContactsManager.getInstance(mContext).getFriend(item.getJid());
                // A row counts as added when its jid is a contact whose bare address differs from
                // the user's own, or when addChecked recorded it; a contact matching the user's
                // own address stays addable.
                if ((contact != null && !contact.getBareAddr().equals(AppManager.getInstance(mContext).getBareAddress()))
                        || checkedList.contains(item.getJid())) {
                    btnAddFrind.setText(mContext.getString(R.string.txt_has_been_added));
                    inflaterManager.setCssClass(btnAddFrind, Component.State.NORMAL);
                    btnAddFrind.setEnabled(false);
                }
                // The position on the tag lets the one shared click listener tell which row was
                // tapped.
                btnAddFrind.setTag(helper.getPosition());
                btnAddFrind.setOnClickListener(onClickListener);
                // The default head is set first so a reused view does not keep the previous item's
                // picture until the new one appears.
                head.setImageResource(R.drawable.default_person_head);
                UILHelper.displayHeadImage(item.getPhotoPathBig(), head,
                        R.drawable.default_person_head, true);
                // Returning here skips the fixed-layout code, which expects the views of
                // R.layout.layout_addfriend_list_item.
                return;
            }
        }


        TextView friendName = (TextView) helper.getView(R.id.friendName);
        TextView friendOrgName = (TextView) helper.getView(R.id.friendOrgName);
        Button btnAddFrind = (Button) helper.getView(R.id.im_add_friend);
        ImageView friendHead = (ImageView) helper.getView(R.id.friendHead);

        btnAddFrind.setText(mContext.getString(R.string.lbl_add));
        btnAddFrind.setEnabled(true);

        WeContact contact = WeContactsManager.getInstance(mContext).getFriend(item.getJid());
        if ((contact != null && !contact.getBareAddr().equals(AppManager.getInstance(mContext).getBareAddress()))
                || checkedList.contains(item.getJid())) {
            btnAddFrind.setText(mContext.getString(R.string.txt_has_been_added));
            btnAddFrind.setEnabled(false);

        }
        // Unlike the component branch, the fixed layout prefixes the name with a label and also
        // shows the department.
        friendName.setText(mContext.getResources().getString(R.string.lbl_name) + ":" + item.getNickName());
        friendOrgName.setText(item.getDeptName());
        btnAddFrind.setTag(helper.getPosition());
        btnAddFrind.setOnClickListener(onClickListener);
        friendHead.setImageResource(R.drawable.default_person_head);
        UILHelper.displayHeadImage(item.getPhotoPathBig(), friendHead,
                R.drawable.default_person_head, true);
    }
}
