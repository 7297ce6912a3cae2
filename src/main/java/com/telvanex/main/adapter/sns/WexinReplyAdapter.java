/*
 * Adapts Reply items into the comment and reply rows shown for one Conversation. getItemViewType
 * splits the replies: a reply without a reply-to nickname becomes type 0 and any other becomes
 * type 1. genConvertView inflates the list child of the cov_comment_1 or cov_comment_2 component
 * for that type. convert writes the sender and, for type 1, the recipient nickname directly into
 * WeText views before rendering the content. The Conversation passed in is only held and handed
 * back through getConversation.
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
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.model.sns.Staff;

import java.util.HashMap;
import java.util.Map;

/**
 * 评论或回复列表adapter
 */
public class WexinReplyAdapter extends BaseAdapter<Reply> {
    /**
     * Conversation these replies belong to, kept so callers holding only the adapter can reach it.
     */
    private Conversation mConversation;

    /**
     * Must hold cov_comment_1 and cov_comment_2 before the first row is built, since
     * genConvertView dereferences both without a check.
     */
    private Map<String, Component> mComponents;

    public WexinReplyAdapter(Context context, Conversation conversation, Map<String, Component> componentMap) {
        super(context);
        mConversation = conversation;
        // A null map becomes an empty HashMap, so later lookups return null rather than throw on
        // the map itself.
        mComponents = componentMap == null? new HashMap<String, Component>() : componentMap;
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public int indexOf(Attach attach) {
        return mData.indexOf(attach);
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, Reply item, ViewGroup parent) {
        // Unlike the detail adapter, nicknames are set through the fetched WeText views, and
        // setContent gets true as its third argument. Both branches need a non-null reply staff
        // object.
        if (itemViewType == 0) {
            WeText content = (WeText)helper.getView(Utils.generateId("cov_comment_content"));
            Staff sf = item.getReplyStaffObj();
            WeText comment_userfrom = (WeText)helper.getView(Utils.generateId("cov_comment_userfrom"));
            comment_userfrom.setText(sf.getNickName());
            SnsUtil.setContent(content, item.getReplyContent(), true);
        } else {
            WeText content = (WeText)helper.getView(Utils.generateId("cov_comment_content"));
            Staff sf = item.getReplyStaffObj();
            WeText comment_userfrom = (WeText)helper.getView(Utils.generateId("cov_comment_userfrom"));
            comment_userfrom.setText(sf.getNickName());
            // Only type 1 layouts are expected to contain cov_comment_userto, which is why this
            // lookup stays out of the type 0 branch.
            WeText comment_userto = (WeText)helper.getView(Utils.generateId("cov_comment_userto"));
            comment_userto.setText(item.getReplyToNickname());
            SnsUtil.setContent(content, item.getReplyContent(), true);
        }
    }

    @Override
    protected View genConvertView(int viewType, int position, ViewGroup parent) {
        LinearLayout view = null;
        if (viewType == 0) {
            view = new LinearLayout(mContext);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
            // Both types inflate the list child directly, and the Activity cast requires mContext
            // to be an Activity.
            InflaterManager.getInstance(mContext).inflate((Activity)mContext, mComponents.get("cov_comment_1").getChildCmp("list"), mComponents.get("cov_comment_1").getAppId(), view, null);
            // Keeps child widgets from taking focus, so the row itself handles the list's item
            // clicks.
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
        // For example, null or "" as the reply-to nickname yields 0, and any non-empty nickname
        // yields 1.
        if (WeUtils.isEmptyOrNull(reply.getReplyToNickname())) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the 0 and 1 from getItemViewType and the two branches in convert and
        // genConvertView.
        return 2;
    }
}
