/*
 * Shows the popups held by PopupManager as a sorted message list whose row layouts come from a map
 * of named Components. The constructor numbers each component key as a view type and loads a
 * sorted copy of the popups, and every notifyDataSetChanged reloads and resorts them before the
 * base refresh. getItemViewType gives join-apply, at-me and custom popups their component's type
 * when a matching component exists, and the extra default type otherwise. genConvertView inflates
 * the chosen component's "list" child into a LinearLayout. convert binds the title, summary,
 * unread badge, date and type-specific fields into that layout.
 */
package com.telvanex.main.adapter.msgcenter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.widget.BadgeView;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.CustomPopup;
import com.telvanex.main.model.popup.JoinEntApplyPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.WeAtMePopup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 消息列表适配器
 * 
 */

public class PopupAdapter extends BaseAdapter<Popup> {
    /**
     * Component definitions keyed by name or by a custom popup's id; a null map from the caller
     * becomes an empty one.
     */
    private Map<String, Component> mComponents;
    /**
     * View type number for each component key, assigned 0 to n-1 in the key set's iteration order;
     * with two keys the types are 0 and 1, and the default type is 2.
     */
    private Map<String, Integer> index = new HashMap<>();
    private Popup.ComparatorPopup mComparator;


    public PopupAdapter(Context context, Map<String, Component> components){
        super(context);
        this.mComponents = components==null? new HashMap<String, Component>():components;
        int viewTypeCount = 0;
        Set<String> ks = this.mComponents.keySet();
        for(String k : ks){
            index.put(k, viewTypeCount++);
        }
        mComparator = new Popup.ComparatorPopup();
        initData();
    }

    /**
     * Sorts a temporary copy rather than the manager's list, then replaces mData's contents with
     * one clear and addAll.
     */
    private void initData(){
        List<Popup> tmp = new ArrayList<Popup>();
        tmp.addAll(PopupManager.getInstance(mContext).getPopups());
        Collections.sort(tmp, mComparator);
        mData.clear();
        mData.addAll(tmp);
    }

    @Override
    public void notifyDataSetChanged() {
        // Reloading here means that a caller who only calls notifyDataSetChanged gets the latest
        // PopupManager state in the comparator's order.
        initData();
        super.notifyDataSetChanged();
    };

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, Popup item, ViewGroup parent) {
        InflaterManager im = InflaterManager.getInstance(mContext);

        // A sort order of exactly 10000 marks the row ACTIVE for styling; any other value sets
        // NORMAL, which matters because rows are reused.
        if(item.getSortOrder() == 10000){
            im.setCssClass(helper.getView(Utils.generateId("listitem")), Component.State.ACTIVE);
        }else{
            im.setCssClass(helper.getView(Utils.generateId("listitem")), Component.State.NORMAL);
        }

        // The popup draws its own icon into the headpic view.
        item.setIcon((ImageView) helper.getView(Utils.generateId("headpic")));

        // A null title leaves whatever text the recycled row already had.
        if(item.getContentTitle() != null){
            TextView titleTv = (TextView) helper.getView(Utils.generateId("title"));
            if(item instanceof ChatGroupPopup){
                setGroupName(helper,item,titleTv);
            }else {
                helper.setText(Utils.generateId("title"), item.getContentTitle());
            }
        }

        String contentStr = item.getContentText();
        // For group chat text such as "a:hi", the part before the first colon is kept as the
        // sender name and only "hi" goes through messageToString, giving "a:" plus the converted
        // body.
        if(item instanceof ChatGroupPopup && !WeUtils.isEmptyOrNull(contentStr)  && contentStr.indexOf(":") != -1){
            String name = contentStr.substring(0, contentStr.indexOf(":"));
            String content = contentStr.substring(contentStr.indexOf(":") + 1, contentStr.length());
            CharSequence msgBody = WeUtils.messageToString(content, mContext);
            helper.setText(Utils.generateId("summary"), name +":"+ msgBody);
        }else{
            // Other popups, and group text without a colon, have their whole text converted.
            String content = WeUtils.messageToString(contentStr,mContext).toString();
            helper.setText(Utils.generateId("summary"), content);
        }

        // Reuses a badge already in the row; otherwise creates one anchored to the headpic view,
        // with the badge id and position 2.
        BadgeView btv = (BadgeView) helper.getView(Utils.generateId("badge"));
        if(btv == null){
            ImageView imageView = (ImageView) helper.getView(Utils.generateId("headpic"));
            btv = new BadgeView(mContext, imageView);

            btv.setId(Utils.generateId("badge"));
            btv.setBadgePosition(2);
        }
        if(item.getNum() > 0){
            btv.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.scaleByDensity(mContext, 24));

            // Counts above 99 show as "99+"; for example, 150 gives "99+" and 7 gives "7".
            btv.setText(String.valueOf(item.getNum() > 99? "99+" : item.getNum()));
            // With a known size, the margins are half the badge's own width and height; for
            // example, a 40x30 badge gets margins of 20 and 15.
            if (btv.getWidth()>0) {
                int mWidth = btv.getWidth();
                int mHeight = btv.getHeight();
                btv.setBadgeMargin(mWidth/2, mHeight/2);
                btv.show();
            }else{
                // Size is not known before layout, so place the badge once it is measured
                ViewTreeObserver vto = btv.getViewTreeObserver();
                final BadgeView finalBtv = btv;
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        int mWidth = finalBtv.getWidth();
                        int mHeight = finalBtv.getHeight();
                        finalBtv.setBadgeMargin(mWidth/2, mHeight/2);
                        finalBtv.show();

                        // The listener removes itself after its first pass, so the margin is set
                        // once per registration rather than on every frame.
                        finalBtv.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                });
            }
        }else{
            // Hiding the badge at a zero count clears one left over from a recycled row.
            btv.hide();
        }

        helper.setText(Utils.generateId("date"), SnsUtil.formatDate(item.getDate()));

        // The apply user is bound only in rows built from the mytask_item component; the null
        // check comes first because comparing a missing Integer with the int view type would unbox
        // null.
        if(item instanceof JoinEntApplyPopup && index.get("mytask_item") != null
                && itemViewType == index.get("mytask_item")){
            helper.setText(Utils.generateId("applyuser"), ((JoinEntApplyPopup)item).getApplyUser());
        }else if(item instanceof CustomPopup && index.get(item.getId()) != null
                && itemViewType == index.get(item.getId())){
            View ext1 = helper.getView(Utils.generateId("ext1"));
            View ext2 = helper.getView(Utils.generateId("ext2"));
            View ext3 = helper.getView(Utils.generateId("ext3"));
            View ext4 = helper.getView(Utils.generateId("ext4"));
            View ext5 = helper.getView(Utils.generateId("ext5"));

            // Each of the five ext slots is filled only if the inflated component has a view with
            // that id that implements IValueSetter; any other slot is skipped.
            if(ext1 != null && ext1 instanceof IValueSetter){
                ((IValueSetter)ext1).setValue(((CustomPopup)item).getExt1());
            }
            if(ext2 != null && ext2 instanceof IValueSetter){
                ((IValueSetter)ext2).setValue(((CustomPopup)item).getExt2());
            }
            if(ext3 != null && ext3 instanceof IValueSetter){
                ((IValueSetter)ext3).setValue(((CustomPopup)item).getExt3());
            }
            if(ext4 != null && ext4 instanceof IValueSetter){
                ((IValueSetter)ext4).setValue(((CustomPopup)item).getExt4());
            }
            if(ext5 != null && ext5 instanceof IValueSetter){
                ((IValueSetter)ext5).setValue(((CustomPopup)item).getExt5());
            }
        }
    }

    /**
     * Builds a group chat title from the group found by the popup id, showing the group's name
     * when the title equals the group id. Discuss groups get the title shortened to fit beside a
     * number suffix. Default groups get the title followed by an official image span. Other
     * classes and unknown groups get the plain title.
     */
    private void setGroupName(ViewHolderHelper helper,final Popup item, final TextView view) {
        final GroupItem group = ChatGroupManager.getInstance(mContext).getGroup(item.getId());
        if (group != null) {
            // For example, group number 12 gives " (12)".
            final String groupNum = String.format(" (%s)", group.getGroupNumber());
            // Fitting text to the width needs a measured view, so at width 0 the title is set on
            // the next pre-draw, after layout, and the listener removes itself after one run.
            if (view.getWidth() == 0 ){
                ViewTreeObserver vto = view.getViewTreeObserver();
                if("discussgroup".equals(group.getGroupClass())){
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            String groupTitle = group.getGroupId().equals(item.getContentTitle()) ? group.getGroupName() : item.getContentTitle();
                            CharSequence group4Show = WeUtils.setEllipsizeString(view, groupTitle, groupNum);
                            view.setText(String.format("%s%s", group4Show, groupNum));
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                }else if("defaultgroup".equals(group.getGroupClass())){
                    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            String groupTitle = group.getGroupId().equals(item.getContentTitle()) ? group.getGroupName() : item.getContentTitle();
                            CharSequence group4Show = WeUtils.setImagSpanTextString(view, groupTitle, " ", R.drawable.group_official);
                            view.setText(group4Show);
                            view.getViewTreeObserver().removeOnPreDrawListener(this);
                            return true;
                        }
                    });
                }else{
                    helper.setText(Utils.generateId("title"), item.getContentTitle());
                }

            }else{
                // The view is already measured, so the same formatting runs at once.
                if("discussgroup".equals(group.getGroupClass())){
                    String groupTitle = group.getGroupId().equals(item.getContentTitle()) ? group.getGroupName() : item.getContentTitle();
                    CharSequence group4Show = WeUtils.setEllipsizeString(view, groupTitle, groupNum);
                    view.setText(String.format("%s%s", group4Show, groupNum));
                }else if("defaultgroup".equals(group.getGroupClass())){
                    String groupTitle = group.getGroupId().equals(item.getContentTitle()) ? group.getGroupName() : item.getContentTitle();
                    CharSequence group4Show = WeUtils.setImagSpanTextString(view, groupTitle, " ", R.drawable.group_official);
                    view.setText(group4Show);
                }else{
                    helper.setText(Utils.generateId("title"), item.getContentTitle());
                }
            }
        }else{
            helper.setText(Utils.generateId("title"), item.getContentTitle());
        }
    }

    /**
     * Applies the same popup-class and view-type tests as getItemViewType, inflates the chosen
     * component's "list" child into a new full-width, wrap-content LinearLayout, and falls back to
     * the msglist_item component. The cast requires mContext to be an Activity. Join-apply and
     * default rows also get the generated "item" id.
     */
    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        View view;
        Popup p = mData.get(position);

        if(p instanceof JoinEntApplyPopup && index.get("mytask_item") != null
                && itemViewType == index.get("mytask_item")){
            LinearLayout item = new LinearLayout(mContext);
            AbsListView.LayoutParams fillParent = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(fillParent);
            item.setId(Utils.generateId("item"));

            InflaterManager im = InflaterManager.getInstance(mContext);
            Component c = mComponents.get("mytask_item");
            im.inflate((Activity) mContext, c.getChildCmp("list"), c.getAppId(), item , null);
            view = item;
        }else if(p instanceof WeAtMePopup && index.get("msglist_item_atme") != null
                && itemViewType == index.get("msglist_item_atme")){
            LinearLayout item = new LinearLayout(mContext);
            AbsListView.LayoutParams fillParent = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(fillParent);

            InflaterManager im = InflaterManager.getInstance(mContext);
            Component c = mComponents.get("msglist_item_atme");
            im.inflate((Activity) mContext, c.getChildCmp("list"), c.getAppId(), item , null);
            view = item;
        }else if(p instanceof CustomPopup && index.get(p.getId()) != null
                && itemViewType == index.get(p.getId())){
            LinearLayout item = new LinearLayout(mContext);
            AbsListView.LayoutParams fillParent = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(fillParent);

            InflaterManager im = InflaterManager.getInstance(mContext);
            Component c = mComponents.get(p.getId());
            im.inflate((Activity) mContext, c.getChildCmp("list"), c.getAppId(), item , null);
            view = item;
        }else{
            LinearLayout item = new LinearLayout(mContext);
            AbsListView.LayoutParams fillParent = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            item.setLayoutParams(fillParent);
            item.setId(Utils.generateId("item"));

            InflaterManager im = InflaterManager.getInstance(mContext);
            Component c = mComponents.get("msglist_item");
            im.inflate((Activity) mContext, c.getChildCmp("list"), c.getAppId(), item , null);
            view = item;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose type has no component keep the extra type index.size() and use the default layout.
        int viewType = index.size();
        // A type is taken from index only when mComponents holds the matching component; for
        // example, a custom popup with id x and a component under x gets index.get(x).
        Popup p = mData.get(position);
        if(p instanceof JoinEntApplyPopup ){
            Component c = mComponents.get("mytask_item");
            if(c != null){
                viewType = index.get("mytask_item");
            }
        }else if(p instanceof WeAtMePopup ){
            Component c = mComponents.get("msglist_item_atme");
            if(c != null){
                viewType = index.get("msglist_item_atme");
            }
        }else if(p instanceof CustomPopup){
            Component c = mComponents.get(p.getId());
            if(c != null){
                viewType = index.get(p.getId());
            }
        }
        return viewType;
    }

    /**
     * One type per component plus the default type; for example, three components give four types,
     * with 3 as the default.
     */
    @Override
    public int getViewTypeCount() {
        return index.size() + 1;
    }
}
