/*
 * Renders a feed of posts (Conversation items) as list rows built from named layout components,
 * with a poster head and name, text, attachments, likes and replies. Each refresh re-sorts the
 * shared data list before the base adapter redraws. convert fills a recycled row, creating the
 * attachment grid, reply list and like views on first use and reusing them on later binds. Taps on
 * a head, name or image open other screens. Taps in the popup menu or on a reply go out through
 * the three callback interfaces, which must be set beforehand to have any effect.
 */
package com.telvanex.main.adapter.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.layout.WeTable;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeGroup;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeLine;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.widget.WeGridView;
import com.telvanex.main.widget.WeListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WexinBlogAdapter extends BaseAdapter<Conversation> {

    /**
     * Layout components looked up by name ("convitem_android", "cov_menu", "cov_like" and so on);
     * a missing name yields null, which the inflate calls below would fail on.
     */
    protected Map<String, Component> mComponents;
    /**
     * Extra state handed to WeUtils.setAppId whenever a personal home page is launched from a row.
     */
    protected Bundle bundle;
    protected InflaterManager inflaterManager;
    private ILikeCallback mLikeCallBack;
    private ICommentCallback mCommentCallback;
    protected IReplyToCallback mReplyToCallback;
    private Conversation.ComparatorConversation mCompar = new Conversation.ComparatorConversation();
    /**
     * Read only when a row's reply list is first created, so it must be set before rows are built
     * for the listener to apply to them.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener;

    public WexinBlogAdapter(Context context, Map<String, Component> compMap, Bundle bundle) {
        super(context);
        // A null map becomes an empty map, so later lookups return null instead of throwing on the
        // map itself.
        mComponents = compMap == null ? new HashMap<String, Component>() : compMap;
        this.bundle = bundle;
        inflaterManager = InflaterManager.getInstance(mContext);
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.onItemLongClickListener = itemLongClickListener;
    }

    public void setILikeCallback(ILikeCallback callBack) {
        mLikeCallBack = callBack;
    }

    public void setICommentCallback(ICommentCallback callback) {
        mCommentCallback = callback;
    }

    public void setIReplyToCallback(IReplyToCallback replyToCallback) {
        mReplyToCallback = replyToCallback;
    }

    @Override
    public int indexOf(Conversation item) {
        return mData.indexOf(item);
    }

    /**
     * Sorts a copy and then refills mData in place, so the list object the base class holds stays
     * the same instance.
     */
    private void sort() {
        List<Conversation> senSendlist = new ArrayList<Conversation>(mData);
        Collections.sort(senSendlist, mCompar);
        mData.clear();
        mData.addAll(senSendlist);
    }

    /**
     * Every refresh re-sorts first, so items added in any order are shown in comparator order;
     * synchronized so two refreshes do not interleave the clear and refill.
     */
    @Override
    public synchronized void notifyDataSetChanged() {
        sort();
        super.notifyDataSetChanged();
    }

    @Override
    protected void convert(int viewType, ViewHolderHelper helper, Conversation item, ViewGroup convertView) {
        // Only view type 0 is bound; type -1 rows get the hidden placeholder from genConvertView
        // and need no data.
        switch (viewType) {
            case 0:
                WeImage image = (WeImage) helper.getView(Utils.generateId("cov_headpic"));
                if (image != null) {
                    // The item is stored as the view's tag so the shared listener reads the row's
                    // current post even after the view is recycled for another position.
                    image.setTag(item);
                    image.setImageResource(R.drawable.default_person_head);
                    image.setValue(UILHelper.getURL(2, item.getCreateStaffObj().getPhotoPathBig()));
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Conversation o = (Conversation) v.getTag();
                            String account = o.getCreateStaff();
                            // Accounts containing this marker string get no profile page, so the
                            // tap does nothing.
                            if (!account.contains("admin@gb")) {
                                Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                                intent.putExtra("login_account", account);
                                mContext.startActivity(WeUtils.setAppId(intent, mComponents.get("convitem"), bundle));
                            }
                        }
                    });
                }
                WeText weText = (WeText) helper.getView(Utils.generateId("cov_username"));
                if (weText != null) {
                    weText.setTag(item);
                    helper.setText(Utils.generateId("cov_username"), item.getCreateStaffObj().getNickName());
                    weText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Conversation o = (Conversation) v.getTag();
                            String account = o.getCreateStaff();
                            if (!account.contains("admin@gb")) {
                                Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                                intent.putExtra("login_account", account);
                                mContext.startActivity(WeUtils.setAppId(intent, mComponents.get("convitem"), bundle));
                            }
                        }
                    });
                }
                weText = (WeText) helper.getView(Utils.generateId("cov_content"));
                if (weText != null) {
                    SnsUtil.setContent(weText, item.getConvContent(), true);
                }
                WeSpan weSpan = (WeSpan) helper.getView(Utils.generateId("cov_attach"));
                if (weSpan != null) {
                    // Type 98 posts have no picture grid: an existing grid left from a recycled
                    // row is hidden instead.
                    int attcType = SnsUtil.getConversationType(item.getConvTypeId());
                    if (98 == attcType) {
                        View imageAttach = helper.getView(Utils.generateId("cov_attach_pic"));
                        if (imageAttach != null) {
                            helper.setVisible(Utils.generateId("cov_attach_pic"), false);
                        } else {
                            WeTable weTable = (WeTable) helper.getView(Utils.generateId("cov_attach_share"));
                            if (weTable == null) {
                                Component component = mComponents.get("cov_attach_share");
                            }
                        }
                    } else {
                        // The attachment span collapses when there are no attachments. When a
                        // share table is present, the picture grid is not built and the table is
                        // hidden instead.
                        if (item.getAttachs() == null || item.getAttachs().isEmpty()) {
                            weSpan.setVisibility(View.GONE);
                        } else {
                            weSpan.setVisibility(View.VISIBLE);
                            if (helper.getView(Utils.generateId("cov_attach_share")) != null) {
                                helper.setVisible(Utils.generateId("cov_attach_share"), false);
                            } else {
                                setConvsAttachs(helper, item, weSpan);
                            }
                        }
                    }
                }


                helper.setText(Utils.generateId("cov_date"), SnsUtil.formatDate(item.getPostDate()));

                String lblFrom = mContext.getString(R.string.txt_from_title);
                helper.setText(Utils.generateId("cov_source"), String.format("%s%s", lblFrom, item.getComeFrom()));
                WeIconfont wi = (WeIconfont) helper.getView(Utils.generateId("cov_commit"));
                if (wi != null) {
                    wi.setTag(item);
                    // A new popup is built on each tap and tied to the tagged post, so the like
                    // label reflects the post's current likes.
                    wi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TitlePopup tPopup = new TitlePopup(mComponents.get("cov_menu"));
                            tPopup.show(v, (Conversation) v.getTag());
                        }
                    });
                }

                WeGroup wGroup = (WeGroup) helper.getView(Utils.generateId("conv_group"));
                // The like and reply group shows when either list is non-empty. The divider line
                // below needs both, so a post with likes but no replies shows no divider.
                if ((item.getLikes() != null && !item.getLikes().isEmpty()) || (item.getReplys() != null && !item.getReplys().isEmpty())) {
                    wGroup.setVisibility(View.VISIBLE);
                } else {
                    wGroup.setVisibility(View.GONE);
                }

                WeLine wLine = (WeLine) helper.getView(Utils.generateId("conv_like_line"));
                if ((item.getLikes() != null && !item.getLikes().isEmpty()) && (item.getReplys() != null && !item.getReplys().isEmpty())) {
                    wLine.setVisibility(View.VISIBLE);
                } else {
                    wLine.setVisibility(View.GONE);
                }

                WeSpan likeSpan = (WeSpan) helper.getView(Utils.generateId("cov_like"));
                if (likeSpan != null) {
                    if (item.getLikes() != null && !item.getLikes().isEmpty()) {
                        likeSpan.setVisibility(View.VISIBLE);
                        setConvsLike(helper, item, likeSpan);
                    } else {
                        likeSpan.setVisibility(View.GONE);
                    }
                }

                WeSpan commentSpan = (WeSpan) helper.getView(Utils.generateId("cov_comment"));
                if (commentSpan != null) {
                    if (item.getReplys() != null && !item.getReplys().isEmpty()) {
                        commentSpan.setVisibility(View.VISIBLE);
                        setConvsReply(helper, item, commentSpan);
                    } else {
                        commentSpan.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    protected View genConvertView(int viewType, int position, ViewGroup parent) {
        View view = null;
        switch (viewType) {
            case -1:
                view = new View(mContext);
                view.setVisibility(View.GONE);
                break;
            default:
                LinearLayout WeViewGroup = new LinearLayout(mContext);
                WeViewGroup.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
                Component component = mComponents.get("convitem_android");
                inflaterManager.inflate((Activity) mContext, component, component.getAppId(), WeViewGroup, null);
                // Blocking descendant focus keeps clickable children from taking focus, so the
                // list still delivers row clicks.
                WeViewGroup.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                view = WeViewGroup;
                break;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        int typeId = -1;
        Conversation conv = getItem(position);
        if (conv != null) {
            String convTypeId = conv.getConvTypeId();
            if (!WeUtils.isEmptyOrNull(convTypeId)) {
                int type = SnsUtil.getConversationType(convTypeId);
                if (0 == type || 98 == type) {
                    typeId = 0;
                }

            }
        }
        return typeId;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    /**
     * A new attachment adapter is made on every bind. The grid view itself is created only when
     * the recycled row lacks one, and it is then added to the span.
     */
    private void setConvsAttachs(ViewHolderHelper helper, Conversation item, WeSpan weSpan) {

        WeGridView attachs = (WeGridView) helper.getView(Utils.generateId("cov_attach_pic"));

        Component gridComp = mComponents.get("cov_attach_pic");
        WexinAttachAdapter attachAdapter = new WexinAttachAdapter(mContext, item, gridComp);
        attachAdapter.addAll(item.getAttachs());

        if (attachs == null) {
            attachs = new WeGridView(mContext);
            attachs.setId(Utils.generateId("cov_attach_pic"));
            attachs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The column count comes from the grid component's "columncount" attribute, with 2
            // passed to tryParse as the fallback.
            attachs.setNumColumns(Utils.tryParse(gridComp.getChildCmp("grid").getAttribute("columncount"), 2));
            attachs.setGravity(Gravity.CENTER);
            weSpan.addView(attachs);
        }
        attachs.setVisibility(View.VISIBLE);
        attachs.setSelector(new ColorDrawable(Color.TRANSPARENT));
        attachs.setAdapter(attachAdapter);

        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WexinAttachAdapter attachAdapter = (WexinAttachAdapter) parent.getAdapter();
                Attach attach = attachAdapter.getItem(position);
                // Only attachments with MIME class 1 open the viewer; taps on other kinds do
                // nothing.
                if (MimeType.getMimeType(attach.getFileExt()) == 1) {
                    // pageIndex is the 1-based position of the tapped file among the post's image
                    // attachments only. For example, with attachments [image A, document B, image
                    // C], tapping C gives groups [A, C] and pageIndex 2.
                    int pageIndex = 1;
                    ArrayList<ImageInfo> groups = new ArrayList<ImageInfo>();
                    List<Attach> attachs = attachAdapter.getConversation().getAttachs();
                    for (Attach ath : attachs) {
                        String value = ath.getAttachId();
                        String fileExt = ath.getFileExt();
                        if (MimeType.getMimeType(fileExt) == 1) {
                            String url = UILHelper.getURL(2, value);
                            ImageInfo info = new ImageInfo(value, null, url);
                            groups.add(info);
                            if (value.equals(attach.getAttachId())) {
                                pageIndex = groups.size();
                            }
                        }
                    }
                    Intent intent = new Intent(mContext, CheckImageActivity.class);
                    // NEW_TASK lets startActivity work even if mContext is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putParcelableArrayListExtra("image_check", groups);
                    intent.putExtra("image_page", pageIndex);
                    mContext.startActivity(intent);
                }
            }
        };
        attachs.setOnItemClickListener(itemClickListener);
    }

    private void setConvsReply(ViewHolderHelper helper, Conversation item, WeSpan commentSpan) {
        WeListView comments = (WeListView) helper.getView(Utils.generateId("comment"));

        // The reply adapter receives only the two reply layout components it needs.
        Map<String, Component> compMap = new HashMap<String, Component>();
        compMap.put("cov_comment_1", mComponents.get("cov_comment_1"));
        compMap.put("cov_comment_2", mComponents.get("cov_comment_2"));
        WexinReplyAdapter replyAdapter = new WexinReplyAdapter(mContext, item, compMap);
        int replySize = item.getReplys().size();
        List<Reply> repList;
        // Only the first six replies are shown
        if (replySize > 6) {
            // The six are taken from a copy, so the post's own reply list is not a backing list
            // for the view.
            repList = new ArrayList<Reply>(item.getReplys()).subList(0, 6);
        } else {
            repList = item.getReplys();
        }
        // Adds the kept replies last to first. With replies r0..r7, repList is r0..r5 and the
        // adapter holds r5, r4, ..., r0.
        for (int i = repList.size() - 1; i >= 0; i--) {
            replyAdapter.add(repList.get(i));
        }

        // Listeners are attached only when the list is first created. They read the post from the
        // adapter passed in, so they stay correct after the adapter is swapped on a later bind.
        if (comments == null) {
            comments = new WeListView(mContext);
            comments.setId(Utils.generateId("comment"));
            comments.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            comments.setSelector(new ColorDrawable(Color.TRANSPARENT));
            comments.setDivider(null);
            // Divider drawing is cleared, but a 1 dp gap is still kept between reply rows.
            comments.setDividerHeight(Utils.scaleByDensity(mContext, 1));


            AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    WexinReplyAdapter replyAdapter = (WexinReplyAdapter) parent.getAdapter();
                    Reply item = replyAdapter.getItem(position);
                    // Tapping a reply passes both the post and that reply to the reply-to
                    // callback, if one is set.
                    if (mReplyToCallback != null) {
                        mReplyToCallback.onComment(replyAdapter.getConversation(), item);
                    }
                }
            };
            comments.setOnItemClickListener(itemClickListener);
            comments.setOnItemLongClickListener(onItemLongClickListener);

            commentSpan.addView(comments);
        }
        comments.setAdapter(replyAdapter);
    }

    protected void setConvsLike(ViewHolderHelper helper, Conversation item, WeSpan likeSpan) {
        WeIconfont like = (WeIconfont) helper.getView(Utils.generateId("cov_comment_like"));
        // The like layout is inflated into the span only when the row does not yet have its icon,
        // so repeated binds do not add duplicates.
        if (like == null) {
            Component component = mComponents.get("cov_like");
            InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
            inflaterManager.inflate((Activity) mContext, component, component.getAppId(), likeSpan, null);
        }

        WeText commitText = (WeText) helper.getView(Utils.generateId("cov_comment_username"));
        if (commitText != null) {
            StringBuffer sbLike = new StringBuffer();
            List<Like> likes = item.getLikes();
            // Nicknames are joined, each followed by a full-width comma, and the final comma is
            // then deleted. Likes "A","B" give "A，B". The caller only gets here with a non-empty
            // like list, so the deletion always has a character to remove.
            for (Like likez : likes) {
                sbLike.append(likez.getLikeStaffNickname()).append("，");
            }
            String text = sbLike.delete(sbLike.length() - 1, sbLike.length()).toString();
            // With more than 10 likes, the listed names are followed by a grey "more" phrase
            // formatted with the total count, rendered through Html.fromHtml.
            if (item.getLikeNum() > 10) {
                String more = mContext.getString(R.string.txt_like_more, item.getLikeNum());
                commitText.setText(Html.fromHtml(String.format("%s<font color='#333333'> %s</font>", text, more)));
            } else {
                commitText.setText(text);
            }
        }
    }

    /**
     * Called by the popup's like entry with the post the popup was opened for.
     */
    public interface ILikeCallback {
        public void onLike(Conversation conv);
    }

    /**
     * Called by the popup's comment entry with the post the popup was opened for.
     */
    public interface ICommentCallback {
        public void onComment(Conversation conv);
    }

    /**
     * Called when a reply row is tapped, with the post and that reply.
     */
    public interface IReplyToCallback {
        public void onComment(Conversation conv, Reply reply);
    }

    /**
     * Inner class that uses the adapter's context and callbacks. Each instance inflates its menu
     * component once, and show must run before any tap so that mConversation is set.
     */
    public class TitlePopup extends PopupWindow {

        /**
         * Both menu entries share this listener. It picks the action by view id and dismisses the
         * popup after either one, even if no callback is set.
         */
        View.OnClickListener onclick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == Utils.generateId("cov_menu_like")) {
                    if (mLikeCallBack != null) {
                        mLikeCallBack.onLike(mConversation);
                    }
                } else if (v.getId() == Utils.generateId("cov_menu_commit")) {
                    if (mCommentCallback != null) {
                        mCommentCallback.onComment(mConversation);
                    }
                }
                dismiss();
            }
        };

        private WeText tvLike;
        private View tvPraise;
        private View tvComment;
        private Component mComponent;
        private Conversation mConversation;
        /**
         * Screen position of the anchor, filled in by getLocationOnScreen in show.
         */
        private final int[] mLocation = new int[2];

        public TitlePopup(Component component) {
            mComponent = component;
            setFocusable(true);
            setTouchable(true);
            setOutsideTouchable(true);
            // A non-null background lets touches outside the window dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());

            FrameLayout frameLayout = new FrameLayout(mContext);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
            inflaterManager.inflate((BaseActivity) mContext, mComponent, mComponent.getAppId(), frameLayout, null);
            // Measuring with UNSPECIFIED gives the menu its natural size, and show needs that
            // width and height for its position math.
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            frameLayout.measure(w, h);
            setWidth(frameLayout.getMeasuredWidth());
            setHeight(frameLayout.getMeasuredHeight());
            setContentView(frameLayout);

            // The component must contain views with these ids; the listeners below are set on them
            // without null checks.
            tvPraise = frameLayout.findViewById(Utils.generateId("cov_menu_like"));
            tvComment = frameLayout.findViewById(Utils.generateId("cov_menu_commit"));
            tvLike = (WeText) frameLayout.findViewById(Utils.generateId("cov_menu_like_txt"));
            tvPraise.setOnClickListener(onclick);
            tvComment.setOnClickListener(onclick);
        }

        public void show(View parent, Conversation item) {
            parent.getLocationOnScreen(mLocation);
            mConversation = item;
            // A Like built from the logged-in account is matched against the post's likes through
            // Like.equals, so the label offers "cancel" when the user has already liked the post.
            Like like = new Like(AppManager.getInstance(mContext).getLoginAccount());
            if (mConversation.getLikes() != null && mConversation.getLikes().contains(like)) {
                tvLike.setText(mContext.getString(R.string.txt_cancel));
            } else {
                tvLike.setText(mContext.getString(R.string.txt_like));
            }
            int pad = Utils.scaleByDensity(mContext, 10);
            // The popup is placed to the left of the anchor with bottoms aligned, then shifted by
            // pad. With the anchor at (600, 1000) and 40 px tall, a 300x80 popup and a pad of 30
            // px, x = 600 - 300 - 30 = 270 and y = 1000 + 40 - 80 + 30 = 990.
            int y = mLocation[1] + parent.getHeight() - getHeight();
            int x = mLocation[0] - getWidth();
            showAtLocation(parent, Gravity.NO_GRAVITY, x - pad, y + pad);
        }

    }

}
