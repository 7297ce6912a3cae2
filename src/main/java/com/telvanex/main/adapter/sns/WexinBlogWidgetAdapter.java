/*
 * Binds Conversation items into list rows of view type 0, filling in the author avatar and name,
 * the post text, a delete button, the date and source, an attachment grid, the likes and the
 * replies. Each widget is looked up by an id built from its component name and is skipped when the
 * row's layout does not contain it. Binding stores the conversation, reply or attachment in view
 * tags, and the shared clickListener reads those tags back to open a profile, a popup menu, the
 * image viewer, the reply callback or the "more comments" action. The delete and reply-long-press
 * listeners come from outside through the two setters and are read at bind time, so they must be
 * set before rows are bound.
 */
package com.telvanex.main.adapter.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvanex.core.common.MimeType;
import com.telvanex.core.common.Utils;
import com.telvanex.framework.layout.WeTable;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeGroup;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeLine;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.activity.CheckImageActivity;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.ImageInfo;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.widget.SquareGridLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WexinBlogWidgetAdapter extends WexinBlogAdapter {

    /**
     * Hands the component map and bundle to the base adapter; the map is keyed by names such as
     * "cov_attach_pic" and is read below to inflate attachment cells and comment rows.
     */
    public WexinBlogWidgetAdapter(Context context, Map<String, Component> components, Bundle bundle) {
        super(context, components, bundle);
    }

    /**
     * Supplied by the host and attached to every reply text, so long-pressing a reply is handled
     * outside this adapter.
     */
    private View.OnLongClickListener onLongClickListener;
    /**
     * Supplied by the host and attached only to the delete button, which is tagged with its
     * Conversation.
     */
    private View.OnClickListener onClickListener;

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.onLongClickListener = onLongClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void convert(int type, ViewHolderHelper helper, final Conversation item, ViewGroup parent) {
        // Only row type 0 is bound; rows of any other type keep whatever their views already hold.
        if (type == 0) {
            final WeImage headpic = (WeImage) helper.getView(Utils.generateId("cov_headpic"));
            if (headpic != null) {
                // The avatar keeps its Conversation under key_headpic rather than the plain tag,
                // and the click handler reads it back from that same key.
                headpic.setTag(R.id.key_headpic, item);
                if (item.getCreateStaffObj() != null) {
                    headpic.setValue(UILHelper.getURL(2, item.getCreateStaffObj().getPhotoPathBig()));
                }
                headpic.setOnClickListener(clickListener);
            }

            WeText username = (WeText) helper.getView(Utils.generateId("cov_username"));
            if (username != null) {
                username.setTag(item);
                if (item.getCreateStaffObj() != null) {
                    helper.setText(Utils.generateId("cov_username"), item.getCreateStaffObj().getNickName());
                }
                username.setOnClickListener(clickListener);
            }

            WeText content = (WeText) helper.getView(Utils.generateId("cov_content"));
            if (content != null) {
                setConvContent(helper, item, content);
            }

            // The delete button appears only on posts whose creator account equals the logged-in
            // account. Other posts use INVISIBLE rather than GONE, so the button still takes up
            // its space.
            View deleteConv = helper.getView(Utils.generateId("delete_conv"));
            if (deleteConv != null) {
                String loginAccount = AppManager.getLoginSettings().getStaffFull().getLoginAccount();
                if (loginAccount.equals(item.getCreateStaff())) {
                    deleteConv.setVisibility(View.VISIBLE);
                    deleteConv.setTag(item);
                    deleteConv.setOnClickListener(onClickListener);
                } else {
                    deleteConv.setVisibility(View.INVISIBLE);
                }
            }

            helper.setText(Utils.generateId("cov_date"), SnsUtil.formatDate(item.getPostDate()));
            String lblFrom = mContext.getString(R.string.txt_from_title);
            // Joins the localized "from" label and the source with no separator between them.
            helper.setText(Utils.generateId("cov_source"), String.format("%s%s", lblFrom, item.getComeFrom()));

            WeIconfont commit = (WeIconfont) helper.getView(Utils.generateId("cov_commit"));
            if (commit != null) {
                commit.setTag(item);
                commit.setOnClickListener(clickListener);
            }

            // The group that holds likes and replies shows when either list is non-empty. The
            // divider line below is shown only when both lists have entries.
            WeGroup convGroup = (WeGroup) helper.getView(Utils.generateId("conv_group"));
            if (convGroup != null) {
                if ((item.getLikes() != null && !item.getLikes().isEmpty())
                        || (item.getReplys() != null && !item.getReplys().isEmpty())) {
                    convGroup.setVisibility(View.VISIBLE);
                } else {
                    convGroup.setVisibility(View.GONE);
                }
            }

            WeLine line = (WeLine) helper.getView(Utils.generateId("conv_like_line"));
            if (line != null) {
                if (item.getLikes() != null && !item.getLikes().isEmpty() && item.getReplys() != null && !item.getReplys().isEmpty()) {
                    line.setVisibility(View.VISIBLE);
                } else {
                    line.setVisibility(View.GONE);
                }
            }


            WeTable attachSpan = (WeTable) helper.getView(Utils.generateId("cov_attach"));
            if (attachSpan != null) {
                int type1 = SnsUtil.getConversationType(item.getConvTypeId());
                // When the conversation type code is 98, the picture grid is hidden if the layout
                // has one. Otherwise, nothing is bound into the share view here.
                if (98 == type1) {
                    View view = helper.getView(Utils.generateId("cov_attach_pic"));
                    if (view != null) {
                        helper.setVisible(Utils.generateId("cov_attach_pic"), false);
                    } else {
                        WeTable shareView = (WeTable) helper.getView(Utils.generateId("cov_attach_share"));
                        if (shareView == null) {
                            Component component = mComponents.get("cov_attach_share");
                        }
                    }
                } else {
                    // For other types, the table shows only when there are attachments. A layout
                    // that has a share view hides that view and skips the picture grid; any other
                    // layout gets the grid filled.
                    if (item.getAttachs() != null && !item.getAttachs().isEmpty()) {
                        attachSpan.setVisibility(View.VISIBLE);
                        View view = helper.getView(Utils.generateId("cov_attach_share"));
                        if (view != null)
                            helper.setVisible(Utils.generateId("cov_attach_share"), false);
                        else
                            setConvsAttachs(helper, item, attachSpan);
                    } else {
                        attachSpan.setVisibility(View.GONE);
                    }
                }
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

            WeGroup commentSpan = (WeGroup) helper.getView(Utils.generateId("cov_comment"));
            if (commentSpan != null) {
                if (item.getReplys() != null && !item.getReplys().isEmpty()) {
                    commentSpan.setVisibility(View.VISIBLE);
                    setReply(helper, item, commentSpan);
                } else {
                    commentSpan.setVisibility(View.GONE);
                }
            }

        }

    }

    private void setConvContent(final ViewHolderHelper helper, final Conversation item, final WeText content) {
        // Reads the component's "maxrow" attribute, which defaults to 0 when it is missing or does
        // not parse. The original line limit is saved in the key_max_lines tag only on the first
        // bind of this view, so later binds of a recycled row restore the same limit.
        int tmp = Utils.tryParse(content.getComponent().getAttribute("maxrow"), 0);
        if (content.getTag(R.id.key_max_lines) == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                content.setTag(R.id.key_max_lines, content.getMaxLines());
            } else {
                content.setTag(R.id.key_max_lines, tmp);
            }
        }
        // Allows one line more than maxrow during layout, so the pre-draw check can tell whether
        // the text runs past the saved limit.
        if (tmp > 0) {
            content.setMaxLines(tmp + 1);
        }

        // keep leading spaces as HTML non-breaking spaces
        String temp = "";
        // Counts the leading ASCII spaces, and each one becomes "&nbsp;" in front of the trimmed
        // text. For example, "  hi " becomes "&nbsp;&nbsp;hi".
        for (int j = 0; j < item.getConvContent().length(); j++) {
            if (32 == item.getConvContent().charAt(j)) {
                temp += "&nbsp;";
            } else {
                break;
            }
        }
        SnsUtil.setContent(content, temp + item.getConvContent().trim(), true);


        ViewTreeObserver viewTreeObserver = content.getViewTreeObserver();
        // Runs once before the next draw, when the line count is known. The listener removes
        // itself first so it fires only once per bind, and it returns true so the frame still
        // draws.
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                int curLine = content.getLineCount();
                int maxLineCount = (Integer) content.getTag(R.id.key_max_lines);
                // Restores the saved limit; a saved limit of 0 leaves the raised tmp+1 limit in
                // place.
                if (maxLineCount > 0) {
                    content.setMaxLines(maxLineCount);
                }
                WeText allContent = (WeText) helper.getView(Utils.generateId("all_content"));
                // For example, with a saved limit of 5 and text that lays out to 6 lines, the "all
                // content" control is shown and tagged with this text view so its click can lift
                // the limit. Otherwise the control is hidden.
                if (curLine > maxLineCount) {
                    if (allContent != null) {
                        allContent.setTag(content);
                        allContent.setVisibility(View.VISIBLE);
                        allContent.setOnClickListener(clickListener);
                    }
                } else {
                    helper.setVisible(Utils.generateId("all_content"), false);
                }
                return true;
            }
        });
    }


    private void setConvsAttachs(final ViewHolderHelper helper, final Conversation item, final WeTable attachSpan) {
        final Component pic = mComponents.get("cov_attach_pic");

        // A width of 0 means the table has not been laid out yet, so building the grid waits until
        // just before its first draw.
        if (attachSpan.getWidth() == 0) {
            ViewTreeObserver viewTreeObserver = attachSpan.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    setAttach(pic, attachSpan, item);
                    attachSpan.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        } else {
            setAttach(pic, attachSpan, item);
        }
    }

    /**
     * Fills a SquareGridLayout kept as the table's first child with one cell per attachment. A new
     * grid is created only when that child is missing or is another type; it gets full-size
     * params, the table's column count and 3dp spacing. A reused grid only has its column count
     * refreshed.
     */
    public void setAttach(Component cmp, WeTable attachSpan, Conversation item) {
        View view = attachSpan.getChildAt(0);
        SquareGridLayout layout = null;
        if (view == null || !(view instanceof SquareGridLayout)) {
            layout = new SquareGridLayout(mContext);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);
            layout.setColumnCount(attachSpan.getColumnCount());
            layout.setSpacing((int) Utils.dipToPx(mContext, 3));
            attachSpan.addView(layout);
        } else {
            layout = (SquareGridLayout) view;
            layout.setColumnCount(attachSpan.getColumnCount());
        }
        int count = item.getAttachs().size();

        // Hides cells left over from a recycled row that had more attachments, working from the
        // last index down to the current count.
        if (layout.getChildCount() > count) {
            for (int n = layout.getChildCount() - 1; n > count - 1; n--) {
                view = layout.getChildAt(n);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        ViewGroup.LayoutParams layoutParams = null;
        // Cells that are newly inflated get shared 80dp-square params, created once on first need.
        // Cells that are reused keep their params.
        int width = (int) Utils.dipToPx(mContext, 80);
        if (count != 4) {
            for (int n = 0; n < count; n++) {
                Attach attach = item.getAttachs().get(n);
                view = layout.getChildAt(n);
                if (view == null) {
                    view = inflaterManager.inflate((Activity) mContext, cmp.getChildCmp("img"), cmp.getAppId(), null);
                    if (layoutParams != null) {
                        view.setLayoutParams(layoutParams);
                    } else {
                        layoutParams = new ViewGroup.LayoutParams(width, width);
                        view.setLayoutParams(layoutParams);
                    }
                    layout.addView(view);
                }
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                setAttachPic(view, attach, item);
            }
        } else {
            // four attachments are shown as a 2x2 grid: an empty placeholder takes the third cell
            for (int n = 0; n < 5; n++) {
                view = layout.getChildAt(n);
                WeImage nonView = new WeImage(mContext);
                nonView.setEnabled(false);
                nonView.setImageResource(-1);
                if (view != null) {
                    if (n == 2) {
                        view.setVisibility(View.INVISIBLE);
                    } else {
                        if (view.getVisibility() != View.VISIBLE) {
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    view = inflaterManager.inflate((Activity) mContext, cmp.getChildCmp("img"), cmp.getAppId(), null);
                    if (layoutParams != null) {
                        view.setLayoutParams(layoutParams);
                    } else {
                        layoutParams = new ViewGroup.LayoutParams(width, width);
                        view.setLayoutParams(layoutParams);
                    }
                    if (n == 1) {
                        layout.addView(view);
                        layout.addView(nonView);
                    } else {
                        layout.addView(view);
                    }
                }
            }
            // Maps attachments to cells while skipping the blank one. Cells 0 and 1 take
            // attachments 0 and 1, and cells 3 and 4 take attachments 2 and 3 through the n-1
            // offset.
            for (int n = 0; n < 5; n++) {
                view = layout.getChildAt(n);
                if (n < 2) {
                    Attach attach = item.getAttachs().get(n);
                    setAttachPic(view, attach, item);
                } else if (n > 2) {
                    Attach attach = item.getAttachs().get(n - 1);
                    setAttachPic(view, attach, item);
                }
            }
        }
    }

    /**
     * Builds at most six reply rows inside commentSpan, reusing existing LinearLayout containers
     * by index. A "more" row is added when the conversation's reply count is above six.
     */
    private void setReply(ViewHolderHelper helper, Conversation item, WeGroup commentSpan) {
        Component cmp = mComponents.get("conv_comment_android");
        final int size = item.getReplys().size();
        StringBuilder sb = new StringBuilder();

        List<Reply> list = null;
        // Takes the first six replies of a copy, so the list held by the Conversation is not used
        // for the sub-list view.
        if (size > 6) {
            list = new ArrayList<>(item.getReplys());
            list = list.subList(0, 6);
        } else {
            list = item.getReplys();
        }

        final int count = list.size();
        // Hides containers beyond the replies shown. This includes a "more" row left from an
        // earlier bind, which is shown again below only if it is still needed.
        if (commentSpan.getChildCount() > list.size()) {
            for (int i = commentSpan.getChildCount() - 1; i > list.size() - 1; i--) {
                View view = commentSpan.getChildAt(i);
                if (view != null) {
                    view.setVisibility(View.GONE);
                }
            }
        }
        // Walks the replies from last to first, so container 0 shows the last reply. For example,
        // replies r0, r1 and r2 land in containers 0, 1 and 2 as r2, r1 and r0.
        for (int i = count - 1, j = 0; i >= 0; i--, j++) {
            final Reply reply = list.get(i);
            LinearLayout container = (LinearLayout) commentSpan.getChildAt(j);
            if (container == null) {
                container = new LinearLayout(mContext);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(-2, -2);
                container.setLayoutParams(params);
                inflaterManager.inflate((Activity) mContext, cmp, cmp.getAppId(), container, null);
                commentSpan.addView(container);
            }
            container.setVisibility(View.VISIBLE);
            WeText comment = (WeText) container.findViewById(Utils.generateId("conv_comment_content"));
            if (comment != null) {
                // The sender's name is HTML-encoded and wrapped in a colored font tag, then
                // followed by the colon and the reply text. When a reply-to nickname is present,
                // the reply separator and that name, also colored and encoded, come before the
                // colon.
                if (WeUtils.isEmptyOrNull(reply.getReplyToNickname())) {
                    sb.append("<font color='#6383cc'>").append(htmlText(reply.getReplyStaffObj().getNickName())).append("</font>").append("：").append(reply.getReplyContent());
                } else {
                    sb.append("<font color='#6383cc'>").append(htmlText(reply.getReplyStaffObj().getNickName())).append("</font>").append("回复").append("<font color='#6383cc'>").append(htmlText(reply.getReplyToNickname())).append("</font>").append("：").append(reply.getReplyContent());
                }
                SnsUtil.setContent(comment, sb.toString(), true);
                // The click handler reads the conversation and the reply back from these two tag
                // keys to start a reply.
                comment.setTag(R.id.key_conversation, item);
                comment.setTag(R.id.key_reply, reply);
                comment.setOnClickListener(clickListener);
                comment.setOnLongClickListener(onLongClickListener);

                // The builder is shared across loop iterations, so it is emptied after each reply.
                sb.delete(0, sb.length());
            }
        }

        // This uses the conversation's reply count rather than the list size, so the "more" row
        // appears whenever that count is above six.
        if (item.getReplyNum() > 6) {
            LinearLayout container = null;
            View more = commentSpan.findViewById(Utils.generateId("comment_more"));
            if (more == null) {
                Component component = mComponents.get("conv_comment_more");
                container = new LinearLayout(mContext);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(-2, -2);
                container.setLayoutParams(params);
                inflaterManager.inflate((Activity) mContext, component, component.getAppId(), container, null);
                commentSpan.addView(container);
            } else {
                // When a "more" view already exists, it is assumed to sit in the last child
                // container, which was the one appended when it was first created.
                container = (LinearLayout) commentSpan.getChildAt(commentSpan.getChildCount() - 1);
            }
            if (container != null) {
                // Needed because the surplus-hiding loop above may have set this container to
                // GONE.
                container.setVisibility(View.VISIBLE);
                more = container.findViewById(Utils.generateId("comment_more"));
                if (more != null) {
                    more.setTag(item);
                    more.setOnClickListener(clickListener);
                }
            }
        }

    }


    private static String htmlText(String text) {
        // A null name stays null. Otherwise TextUtils.htmlEncode escapes markup characters, so a
        // name cannot break the surrounding font tags.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Only WeImage cells are bound. Each one is tagged with its conversation and attachment for
     * the click handler.
     */
    private void setAttachPic(View view, Attach attach, Conversation item) {
        if (view instanceof WeImage) {
            WeImage icon = (WeImage) view;
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            String fileExt = attach.getFileExt();
            int mimeType = MimeType.getMimeType(fileExt);
            icon.setTag(R.id.key_conversation, item);
            icon.setTag(R.id.key_attach, attach);
            icon.setOnClickListener(clickListener);

            // MIME type 1 first shows the loading drawable and then loads the remote image by
            // attachment id. Every other extension is tested against the document, pdf, ppt, xls,
            // zip and media patterns in that order, and the first match sets the background icon.
            // Anything unmatched gets the generic file icon.
            if (mimeType == 1) { // 图片
                icon.setImageResource(R.drawable.public_head_loading);
                String url = UILHelper.getURL(0, attach.getAttachId());
                UILHelper.loadImageUrl(url, icon, R.drawable.public_head_loading);
            } else if (mimeType != 1 && fileExt.matches(MimeType.regDoc)) {
                icon.setBackgroundResource(R.drawable.doc);
            } else if (mimeType != 1 && fileExt.matches(MimeType.regPdf)) {
                icon.setBackgroundResource(R.drawable.pdf);
            } else if (mimeType != 1 && fileExt.matches(MimeType.regPpt)) {
                icon.setBackgroundResource(R.drawable.ppt);
            } else if (mimeType != 1 && fileExt.matches(MimeType.regXls)) {
                icon.setBackgroundResource(R.drawable.xls);
            } else if (mimeType != 1 && fileExt.matches(MimeType.regZip)) {
                icon.setBackgroundResource(R.drawable.zip);
            } else if (mimeType != 1 && fileExt.matches(MimeType.regMedia)) {
                icon.setBackgroundResource(R.drawable.media);
            } else {
                icon.setBackgroundResource(R.drawable.otherfileicon);
            }
        }
    }

    /**
     * One listener serves every clickable part of a row and dispatches on the view id. It relies
     * on the tags set during binding: key_headpic for the avatar, the plain tag for the name, the
     * more control and all_content, and key_attach, key_conversation and key_reply for the others.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == Utils.generateId("cov_headpic")) {
                Conversation conv = (Conversation) v.getTag(R.id.key_headpic);
                String createStaff = conv.getCreateStaff();
                // Opens the creator's personal page, passing the login account and an app id from
                // the "convitem" component. Creator accounts that contain "admin@gb" are ignored.
                if (!createStaff.contains("admin@gb")) {
                Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                intent.putExtra("login_account", createStaff);
                mContext.startActivity(WeUtils.setAppId(intent, mComponents.get("convitem"), bundle));
            }
            } else if (v.getId() == Utils.generateId("cov_username")) {
                Conversation conv = (Conversation) v.getTag();
                String createStaff = conv.getCreateStaff();
                if (!createStaff.contains("admin@gb")) {
                    Intent intent = new Intent(mContext, PersonalHomeActivity.class);
                    intent.putExtra("login_account", createStaff);
                    mContext.startActivity(WeUtils.setAppId(intent, mComponents.get("convitem"), bundle));
                }
            } else if (v.getId() == Utils.generateId("cov_commit")) {
                // Shows the popup menu built from the "cov_menu" component, anchored at the tapped
                // icon for its conversation.
                new TitlePopup(mComponents.get("cov_menu")).show(v, (Conversation) v.getTag());
            } else if (v.getId() == Utils.generateId("all_content")) {
                // The tag holds the post's text view. Lifting its limit to Integer.MAX_VALUE shows
                // every line, and the control then hides itself. A later rebind brings back the
                // saved limit.
                WeText txt = (WeText) v.getTag();
                txt.setMaxLines(Integer.MAX_VALUE);
                v.setVisibility(View.GONE);
            } else if (v.getId() == Utils.generateId("attach_pic_url")) {
                Attach attach = (Attach) v.getTag(R.id.key_attach);
                Conversation conv = (Conversation) v.getTag(R.id.key_conversation);
                // Only MIME type 1 attachments open the viewer. The list holds the conversation's
                // type-1 attachments in order, and pageIndex is the 1-based position of the tapped
                // one. For example, with [pdf, A, B] and B tapped, the list is [A, B] and the page
                // is 2. If the attachment is not found, the page stays at 1.
                if (MimeType.getMimeType(attach.getFileExt()) == 1) {
                    int pageIndex = 1;
                    ArrayList<ImageInfo> infos = new ArrayList<>();
                    for (Attach ath : conv.getAttachs()) {
                        String fileId = ath.getAttachId();
                        if (MimeType.getMimeType(ath.getFileExt()) == 1) {
                            String url = UILHelper.getURL(2, fileId);
                            ImageInfo info = new ImageInfo(fileId, null, url);
                            infos.add(info);
                            if (fileId.equals(attach.getAttachId())) {
                                pageIndex = infos.size();
                            }
                        }
                    }

                    Intent intent = new Intent(mContext, CheckImageActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putParcelableArrayListExtra("image_check", infos);
                    intent.putExtra("image_page", pageIndex);
                    mContext.startActivity(intent);
                }

            } else if (v.getId() == Utils.generateId("conv_comment_content")) {
                Reply rep = (Reply) v.getTag(R.id.key_reply);
                Conversation conv = (Conversation) v.getTag(R.id.key_conversation);
                // Forwards the tapped reply and its conversation to the reply callback held by the
                // base adapter; without a callback the tap does nothing.
                if (mReplyToCallback != null) {
                    mReplyToCallback.onComment(conv, rep);
                }
            } else if (v.getId() == Utils.generateId("comment_more")) {
                Conversation conv = (Conversation) v.getTag();
                // The conversation is stored in SnsManager under "key_conv_or_conv_id" before the
                // component's own click action runs, so that action can read it. The action fires
                // only when the view exposes a component that has a click action defined.
                SnsManager.getInstance(mContext).put("key_conv_or_conv_id", conv);
                if(v instanceof Mapp.IDefine) {
                    Component cmp = ((Mapp.IDefine) v).getComponent();
                    if(cmp.getClick() != null) {
                        cmp.getClick().fire(v , null) ;
                    }
                }
            }
        }
    };
}
