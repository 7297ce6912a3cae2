/*
 * Shows a question-and-answer conversation in detail on top of the base conversation-detail
 * fragment. findControl inflates a separate header layout and binds its widgets, some into
 * inherited fields. setData then puts that header at the top of the reply list, hides the copy and
 * like controls and reloads the conversation. initHeader fills the header from the current
 * conversation. Replies and follow/unfollow actions update the header counts, write the
 * conversation and broadcast a redraw command to conversation lists.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.widget.FlowLayout;

/**
 * 问答详情
 */
public class AskDetailFragment extends BaseConvDetailFragment {

    private ImageView askinfoStaffHead;
    private TextView askinfoCreatStaff;
    private ImageButton askinfoUserHome;
    private TextView askinfoSendDate;
    private TextView askinfoContent;
    private FlowLayout askinfoAttach;
    private TextView askinfoFrom;
    private TextView askinfoReplyNum;
    private TextView askinfoAttenNum;
    private View askinfoHeader;
    private LayoutInflater mInflater;

    @Override
    protected void findControl() {
        super.findControl();
        mInflater = (LayoutInflater) getActivity().getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        // The header is inflated without a parent and kept in askinfoHeader, so setData can later
        // attach it to infoContents as a list header.
        askinfoHeader = mInflater.inflate(
                R.layout.layout_ask_detail_header, null);
        // The inherited head field is pointed at this header's container, and eshortname below is
        // bound the same way, so base-class code that uses them works on the question header.
        head = (RelativeLayout) askinfoHeader
                .findViewById(R.id.sns_ask_info_header);
        askinfoStaffHead = (ImageView) askinfoHeader
                .findViewById(R.id.askinfo_staff_head);
        askinfoCreatStaff = (TextView) askinfoHeader
                .findViewById(R.id.askinfo_creat_staff);
        askinfoUserHome = (ImageButton) askinfoHeader
                .findViewById(R.id.askinfo_user_home);
        askinfoSendDate = (TextView) askinfoHeader
                .findViewById(R.id.askinfo_send_date);
        eshortname = (TextView) askinfoHeader.findViewById(R.id.eshortname);
        askinfoContent = (TextView) askinfoHeader
                .findViewById(R.id.askinfo_content);
        askinfoAttach = (FlowLayout) askinfoHeader
                .findViewById(R.id.askinfo_Attach);
        askinfoFrom = (TextView) askinfoHeader
                .findViewById(R.id.askinfoFrom);
        askinfoReplyNum = (TextView) askinfoHeader
                .findViewById(R.id.askinfo_reply_num);
        askinfoAttenNum = (TextView) askinfoHeader
                .findViewById(R.id.askinfo_atten_num);
    }

    @Override
    protected void setData() {
        super.setData();
        // The inherited reply control is relabelled as an answer action, and copy and like are
        // hidden in both their plain and button forms.
        infoReply.setText(getString(R.string.lbl_answer));
        infoCopy.setVisibility(View.GONE);
        infoLike.setVisibility(View.GONE);
        infoContents.addHeaderView(askinfoHeader);
        infoContents.setAdapter(mAdapter);
        // Pull-to-refresh is turned off, which is why onRefresh below does nothing; only
        // load-more, which calls addReplys, fetches further replies.
        infoContents.setPullRefreshEnable(false);
        mAdapter.setOnClickListener(this);
        infoCopyBtn.setVisibility(View.GONE);
        infoLikeBtn.setVisibility(View.GONE);
        // The conversation is reloaded by id once the list and adapter are in place.
        refreshConv(conversation.getConvId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 final Intent data) {
        // Only REPLY_REQUEST_CODE with RESULT_OK is handled here; any other result goes to the base
        // class. An OK result whose "res" extra is not 1 does nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REPLY_REQUEST_CODE) {
            // A missing "res" extra defaults to 0, so the result is treated as not posted.
            int res = data.getIntExtra("res", 0);
            if (res == 1) {
                ((BaseActivity) AskDetailFragment.this.getActivity())
                        .showProgressDialog(getString(R.string.txt_data_refresh));
                // Paging and the loaded-reply counter are reset and the stored replies for this
                // conversation are deleted, so loadSnsNewReply rebuilds the list from the first
                // page.
                page = 1;
                SnsUtil.refreshReplyNum(conversation, 1);
                // The header shows whatever count SnsUtil.refreshReplyNum left in the
                // conversation.
                askinfoReplyNum.setText(conversation.getReplyNum() + "");
                convsCount = 0;
                WritableDatabaseReplysDel(conversation.getConvId());
                loadSnsNewReply();
                // CMD_REFRESH_SNS_CONV_ADPATER on ACTION_MSGTO_SNS makes conversation lists such as
                // AtMeFragment redraw with the new count.
                WeUtils.sendBroadcast(WeUtils
                        .getCMDIntent(
                                "com.telvanex.main.ACTION_MSGTO_SNS",
                                Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                WritableDatabaseConv();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initHeader() {
        // Without a conversation the base header is used instead.
        if (conversation != null) {
            // The creator's Staff is used without a null check, so a conversation reaching this
            // point must carry one.
            Staff staff = conversation.getCreateStaffObj();
            snsInfoType.setText(getString(R.string.lbl_ask_content));
            askinfoUserHome.setOnClickListener(this);

            UILHelper.displayHeadImage(
                    staff.getPhotoPathMiddle(),
                    askinfoStaffHead, 0, true);
            // The null check comes first so equals is never called on null; a "PRIVATE" post gets
            // a small grey "(private)" label rendered through Html.fromHtml after the nickname.
            if (conversation.getPostToGroup() != null
                    && conversation.getPostToGroup().equals("PRIVATE")) {
                askinfoCreatStaff.setText(Html.fromHtml(staff.getNickName()
                        + "<font color='#CCCCCC' size='10'>&nbsp;("
                        + getString(R.string.txt_private) + ")</font>"));
            } else {
                askinfoCreatStaff.setText(staff.getNickName());
            }
            // An empty or null short name leaves the label's existing text unchanged.
            if (!WeUtils.isEmptyOrNull(staff.getEshortname())) {
                eshortname.setText(staff.getEshortname());
            }
            askinfoSendDate.setText(SnsUtil.formatDate(conversation
                    .getPostDate()));
            SnsUtil.setContent(askinfoContent,
                    conversation.getConvContent(), false);
            SnsUtil.setAttach(getActivity(), conversation.getAttachs(), askinfoAttach);
            askinfoFrom.setText(conversation.getComeFrom());
            askinfoReplyNum.setText(conversation.getReplyNum() + "");
            askinfoAttenNum.setText(conversation.getAttenNum() + "");
            // Only switches the follow button to its "unfollow" look when already followed;
            // otherwise the button keeps its current look.
            refreshAttenBgImage();
        } else {
            super.initHeader();
        }
    }

    @Override
    protected void refreshReplyNum() {
        // The stored count is only ever raised: with a stored count of 3 and convsCount at 5, it
        // becomes 5, the header shows 5 and a redraw is broadcast; with convsCount at 2 nothing
        // changes.
        if (conversation.getReplyNum() < convsCount) {
            conversation.setReplyNum(convsCount);
            askinfoReplyNum.setText(convsCount + "");
            WeUtils.sendBroadcast(WeUtils
                    .getCMDIntent(
                            "com.telvanex.main.ACTION_MSGTO_SNS",
                            Actions.CMD_REFRESH_SNS_CONV_ADPATER));
        }
    }

    private void refreshAttenBgImage() {
        // A collect flag of "1" means followed; the tag true on infoAtten records that state.
        if (conversation.getIscollect().equals("1")) {
            infoAtten.setTag(true);
            infoAttenBtn
                    .setBackgroundDrawable(getResources()
                            .getDrawable(
                                    R.drawable.selector_sns_child_unatten_btn));
        }
    }

    @Override
    public void onRefresh() {
        // Nothing to do, because pull-to-refresh is disabled in setData.
        return;
    }

    @Override
    public void onLoadMore() {
        addReplys();
    }

    @Override
    public void onClick(View v) {
        // The followed state is read once before the switch and handed to atten; it stays false
        // when checkContentIsNull reports no content.
        boolean iscollect = false;
        if (!checkContentIsNull()
                && conversation.getIscollect().equals("1")) {
            iscollect = true;
        }
        switch (v.getId()) {

            case R.id.sns_conv_info_back:
                btnBack();
                break;
            case R.id.convinfo_reply_but:
            case R.id.convinfo_reply:
                btnReply();
                break;
            case R.id.convinfo_atten_but:
            case R.id.convinfo_atten:
                if (!checkContentIsNull()) {
                    // The callback's iscollect is the state before the toggle: true means the user
                    // has just unfollowed, so the count goes down by one, while false means a new
                    // follow and the count goes up by one.
                    atten(conversation, iscollect,
                            new IAttenCallBack() {
                                @Override
                                public void onSuccess(
                                        boolean iscollect,
                                        Conversation conversation) {
                                    // In both branches the tag and drawable are flipped, the count
                                    // text is refreshed from the conversation, both follow
                                    // controls are re-enabled, a redraw is broadcast and the
                                    // conversation is written.
                                    if (iscollect) {
                                        infoAtten
                                                .setTag(false);
                                        infoAttenBtn
                                                .setBackgroundDrawable(getResources()
                                                        .getDrawable(
                                                                R.drawable.selector_sns_child_atten_btn));
                                        SnsUtil.removeAttenNum(conversation, -1);
                                        askinfoAttenNum.setText(conversation
                                                .getAttenNum() + "");
                                        infoAtten
                                                .setEnabled(true);
                                        infoAttenBtn
                                                .setEnabled(true);
                                        WeUtils.sendBroadcast(WeUtils
                                                .getCMDIntent(
                                                        "com.telvanex.main.ACTION_MSGTO_SNS",
                                                        Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                        WritableDatabaseConv();
                                    } else {
                                        infoAtten
                                                .setTag(true);
                                        infoAttenBtn
                                                .setBackgroundDrawable(getResources()
                                                        .getDrawable(
                                                                R.drawable.selector_sns_child_unatten_btn));
                                        SnsUtil.refreshAttenNum(conversation, 1);
                                        askinfoAttenNum.setText(conversation
                                                .getAttenNum() + "");
                                        infoAtten
                                                .setEnabled(true);
                                        infoAttenBtn
                                                .setEnabled(true);
                                        WeUtils.sendBroadcast(WeUtils
                                                .getCMDIntent(
                                                        "com.telvanex.main.ACTION_MSGTO_SNS",
                                                        Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                        WritableDatabaseConv();
                                    }
                                }

                                @Override
                                public void onFailure(boolean iscollect) {
                                    // On failure only the controls are re-enabled; icon and count
                                    // stay as they were.
                                    infoAtten.setEnabled(true);
                                    infoAttenBtn.setEnabled(true);
                                }
                            });
                }

                break;
            case R.id.convinfo_refresh_but:
                btnRefresh();
                break;
            // Clicks on the header container and on the user-home button both open the creator's
            // home page.
            case R.id.sns_ask_info_header:
                btnUserHome();
                break;
            case R.id.askinfo_user_home:
                btnUserHome();
                break;
            case R.id.convinfo_child_conv:
                btnChildConv(v);
                break;
        }
    }

    @Override
    protected void refreshHeader() {
        // Refreshing the header simply repeats initHeader with the current conversation.
        this.initHeader();
    }
}
