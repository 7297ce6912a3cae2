/*
 * Binds Reply items to comment rows and picks one of two row layouts for each. getItemViewType
 * gives type 0 to a reply with no reply-to nickname and type 1 to any other. genConvertView builds
 * a row of that type by inflating a component taken from the map passed to the constructor.
 * convert then fills the row's named children: sender nickname, recipient nickname (type 1 only),
 * content, an optional avatar and the date. The two type numbers must agree across
 * getItemViewType, getViewTypeCount, genConvertView and convert.
 */
package com.telvanex.main.adapter.sns;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.model.sns.Staff;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享详细的评论区域
 */
public class WexinDetailReplyAdapter extends BaseAdapter<Reply> {

    /**
     * Layout components keyed by name. genConvertView reads the cov_comment_1 and cov_comment_2
     * entries, so both must be present before any row is created.
     */
    private Map<String, Component> mComponents;

    public WexinDetailReplyAdapter(Context context, Map<String, Component> componentMap) {
        super(context);
        // A null map is replaced by an empty one, so the field itself is never null.
        mComponents = componentMap == null? new HashMap<String, Component>() : componentMap;
    }

    public int indexOf(Attach attach) {
        return mData.indexOf(attach);
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, Reply item, ViewGroup parent) {
        // Type 0 rows show only the sender. Type 1 rows also put the answered person's nickname
        // into cov_comment_userto. Both pass false as the third setContent argument.
        if (itemViewType == 0) {
            WeText content = (WeText)helper.getView(Utils.generateId("cov_comment_content"));
            Staff sf = item.getReplyStaffObj();
            helper.setText(Utils.generateId("cov_comment_userfrom"), sf.getNickName());
            SnsUtil.setContent(content, item.getReplyContent(), false);
        } else {
            WeText content = (WeText)helper.getView(Utils.generateId("cov_comment_content"));
            Staff sf = item.getReplyStaffObj();
            helper.setText(Utils.generateId("cov_comment_userfrom"), sf.getNickName());
            helper.setText(Utils.generateId("cov_comment_userto"), item.getReplyToNickname());
            SnsUtil.setContent(content, item.getReplyContent(), false);
        }
        // The inflated layout may have no commentPic view. When it does, the view is reset to the
        // default head drawable before it is given the URL of the staff's big photo, so a recycled
        // row starts from the default image.
        WeImage icon = (WeImage)helper.getView(Utils.generateId("commentPic"));
        if (icon != null) {
            icon.setImageResource(R.drawable.default_person_head);
            icon.setValue(UILHelper.getURL(2, item.getReplyStaffObj().getPhotoPathBig()));
        }
        // The date label is filled for both row types, after the type-specific fields.
        helper.setText(Utils.generateId("replayDate"), SnsUtil.formatDate(item.getReplyDate()));
    }

    @Override
    protected View genConvertView(int viewType, int position, ViewGroup parent) {
        LinearLayout view = null;
        // Type 0 inflates the listitem child under the list child of cov_comment_1. Type 1
        // inflates the list child of cov_comment_2. mContext is cast to Activity, so this adapter
        // needs an Activity context.
        if (viewType == 0) {
            view = new LinearLayout(mContext);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            InflaterManager.getInstance(mContext).inflate((Activity)mContext, mComponents.get("cov_comment_1").getChildCmp("list").getChildCmp("listitem"), mComponents.get("cov_comment_1").getAppId(), view, null);
            // Blocking descendant focus stops focusable children from taking focus, so the row
            // itself receives the list's item clicks.
            view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        } else {
            view = new LinearLayout(mContext);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            InflaterManager.getInstance(mContext).inflate((Activity)mContext, mComponents.get("cov_comment_2").getChildCmp("list"), mComponents.get("cov_comment_2").getAppId(), view, null);
            view.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        Reply reply = getItem(position);
        // Example: a reply whose reply-to nickname is null or "" is a direct comment and gets type
        // 0. A reply that names the person it answers gets type 1.
        if (WeUtils.isEmptyOrNull(reply.getReplyToNickname())) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType can return, 0 and 1.
        return 2;
    }
}
