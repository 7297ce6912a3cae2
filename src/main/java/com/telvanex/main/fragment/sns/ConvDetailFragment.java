/*
 * Shows one social-feed conversation as a header view on top of a reply list and keeps that
 * header's counters and toggle buttons in step with user actions. findControl inflates the header
 * and finds its views, setData attaches it to the list and asks for the conversation to be
 * reloaded by id, and initHeader fills it from the shared conversation field (or falls back to the
 * base header when that field is null). onClick handles reply, copy, follow, like, refresh and
 * profile taps. After a successful follow, like, copy or reply it updates the conversation object,
 * the matching counter text, the list via broadcast and the stored copy through
 * WritableDatabaseConv.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.Context;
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
import com.telvanex.main.activity.sns.ConvCopyActivity;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.FlowLayout;

import java.util.List;

public class ConvDetailFragment extends BaseConvDetailFragment {
    private LayoutInflater mInflater;
    /**
     * Header inflated once in findControl and added to infoContents in setData, so setData must
     * run after findControl.
     */
    private View convinfoHeader;
    private ImageView convinfoStaffHead;
    private TextView convinfoCreateStaff;
    private ImageButton convinfoUserHome;
    private TextView convinfoSendDate;
    private TextView convinfoContent;
    private FlowLayout convinfoAttach;
    private TextView convinfoFrom;
    /**
     * Counter views for copies, replies, follows and likes; each is set by concatenating the int
     * with "", so 7 shows as "7".
     */
    private TextView convinfoCopyNum;
    private TextView convinfoReplyNum;
    private TextView convinfoAttenNum;
    private TextView convLikeNum;

    @Override
    protected void findControl() {
        // The base class runs first; this override then assigns head and eshortname, which the
        // base class declares, from the inflated header instead of from the fragment layout.
        super.findControl();

        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent because the view is not placed in a layout here; it becomes
        // a list header in setData.
        convinfoHeader = mInflater.inflate(com.telvanex.main.R.layout.layout_conversation_detail_header, null);
        head = (RelativeLayout) convinfoHeader.findViewById(com.telvanex.main.R.id.sns_conversation_info_header);
        convinfoStaffHead = (ImageView) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_staff_head);
        convinfoCreateStaff = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_creat_staff);
        convinfoUserHome = (ImageButton) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_user_home);
        convinfoSendDate = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_send_date);
        eshortname = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.eshortname);
        convinfoContent = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_content);
        convinfoAttach = (FlowLayout) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfoAttach);
        convinfoFrom = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_from);
        convinfoCopyNum = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_copy_num);
        convinfoReplyNum = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_reply_num);
        convinfoAttenNum = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.convinfo_atten_num);
        convLikeNum = (TextView) convinfoHeader.findViewById(com.telvanex.main.R.id.conv_like_num);
    }

    @Override
    protected void setData() {
        super.setData();

        // The header is added before the adapter is set, so it is in place when the list first
        // binds its rows.
        infoContents.addHeaderView(convinfoHeader);
        infoContents.setAdapter(mAdapter);
        // Pull-to-refresh is switched off, which is why onRefresh does nothing; load-more stays
        // active and pages replies through onLoadMore.
        infoContents.setPullRefreshEnable(false);

        mAdapter.setOnClickListener(this);
        convinfoUserHome.setOnClickListener(this);
        // Reading getConvId needs conversation to be non-null at this point.
        refreshConv(conversation.getConvId());
    }

    @Override
    protected void initHeader() {
        // With no conversation loaded, the base class draws its default header and none of the
        // views below are touched.
        if (conversation == null) {// 未获取到数据
            super.initHeader();
        } else {
            snsInfoType.setText(getString(com.telvanex.main.R.string.lbl_conv_content));
            // 记录头部基本数据
            Staff staff = conversation.getCreateStaffObj();
            UILHelper.displayHeadImage(staff.getPhotoPathMiddle(), convinfoStaffHead, 0, true);
            // For a group value of "PRIVATE" the nickname is followed by the private label from
            // resources, shown through Html.fromHtml in a grey font tag with a non-breaking space
            // before the bracket.
            if (conversation.getPostToGroup() != null && conversation.getPostToGroup().equals("PRIVATE"))
                convinfoCreateStaff.setText(Html.fromHtml(staff.getNickName() + "<font color='#CCCCCC' size='10'>&nbsp;(" + getString(com.telvanex.main.R.string.txt_private) + ")</font>"));
            else
                convinfoCreateStaff.setText(staff.getNickName());

            // The short name is written only when present, so an empty or null value leaves
            // whatever eshortname already shows.
            if (!WeUtils.isEmptyOrNull(staff.getEshortname()))
                eshortname.setText(staff.getEshortname());
            convinfoSendDate.setText(SnsUtil.formatDate(conversation.getPostDate()));
            SnsUtil.setContent(convinfoContent, conversation.getConvContent(), true);
            SnsUtil.setAttach(getActivity(), conversation.getAttachs(), convinfoAttach);
            convinfoFrom.setText(conversation.getComeFrom());
            convinfoCopyNum.setText(conversation.getCopyNum() + "");
            convinfoReplyNum.setText(conversation.getReplyNum() + "");
            convinfoAttenNum.setText(conversation.getAttenNum() + "");
            convLikeNum.setText(conversation.getLikeNum() + "");

            // Runs after the counters are written so the follow and like buttons match the same
            // conversation state.
            refreshLikeAndAttenBgImage();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The else-if belongs to the inner if. A RESULT_OK for REPLY_REQUEST_CODE or
        // COPY_REQUEST_CODE returns without reaching super; everything else falls through to super.
        if (resultCode == Activity.RESULT_OK)
            if (requestCode == REPLY_REQUEST_CODE) {
                // A "res" extra of 1 means the reply was posted; a missing extra reads as 0 and
                // changes nothing.
                int res = data.getIntExtra("res", 0);
                if (res == 1) {
                    ((BaseActivity) getActivity()).showProgressDialog(getString(com.telvanex.main.R.string.txt_data_refresh));

                    // Paging restarts at page 1 and convsCount is reset to 0 because the cached
                    // replies for this conversation are deleted next and the newest replies are
                    // loaded again.
                    page = 1;
                    // The reply counter is raised by one locally and shown at once, before the
                    // reload finishes.
                    SnsUtil.refreshReplyNum(conversation, 1);
                    convinfoReplyNum.setText(conversation.getReplyNum() + "");
                    convsCount = 0;
                    WritableDatabaseReplysDel(conversation.getConvId());
                    loadSnsNewReply();
                    WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                    WritableDatabaseConv();
                }
                return;
            } else if (requestCode == COPY_REQUEST_CODE) {
                int res = data.getIntExtra("res", 0);
                if (res == 1) {
                    // A copy adds one to this conversation's copy count, then the circle count is
                    // refreshed and two broadcasts ask the circle and feed screens to reload.
                    SnsUtil.refreshCopyNum(conversation, 1);
                    convinfoCopyNum.setText(conversation.getCopyNum() + "");
                    SnsUtil.refreshCircleConvNum();
                    WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_CIRCLE));
                    WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS));
                    WritableDatabaseConv();
                }
                return;
            }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void refreshReplyNum() {
        // The shown count only grows: with replyNum 3 and convsCount 5 it becomes 5 and the list
        // is told to refresh; with convsCount 2 nothing changes.
        if (conversation.getReplyNum() < convsCount) {
            conversation.setReplyNum(convsCount);
            convinfoReplyNum.setText(convsCount + "");
            WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
        }
    }

    /**
     * Turns on the followed and liked looks: tag true plus the "un" drawable, which onClick's
     * callbacks treat as the active state.
     */
    private void refreshLikeAndAttenBgImage() {
        String iscollect = conversation.getIscollect();
        List<Like> likes = conversation.getLikes();
        if (iscollect.equals("1")) {
            infoAtten.setTag(true);
            infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(com.telvanex.main.R.drawable.selector_sns_child_unatten_btn));
        }
        // A like counts as the user's own when its staff value equals login_account; every match
        // repeats the same setting.
        for (Like like : likes) {
            if (like.getLikeStaff().equals(login_account)) {
                infoLike.setTag(true);
                infoLikeBtn.setBackgroundDrawable(getResources().getDrawable(com.telvanex.main.R.drawable.selector_sns_child_unlike_btn));
            }
        }
    }

    /**
     * Left empty because setData disables pull-to-refresh.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        addReplys();
    }

    @Override
    public void onClick(View v) {
        // Both flags default to false and are read from the conversation only when
        // checkContentIsNull reports content, so follow and like requests receive the user's state
        // before the tap.
        boolean iscollect = false;
        boolean isLike = false;
        if (!checkContentIsNull()) {
            List<Like> likes = conversation.getLikes();
            // Stops at the first like from login_account, since one match is enough to mark the
            // conversation as liked.
            for (Like like : likes)
                if (like.getLikeStaff().equals(login_account)) {
                    isLike = true;
                    break;
                }

            if (conversation.getIscollect().equals("1"))
                iscollect = true;
        }
        switch (v.getId()) {
            case com.telvanex.main.R.id.sns_conv_info_back:
                btnBack();
                break;
            case com.telvanex.main.R.id.convinfo_reply_but:
            case com.telvanex.main.R.id.convinfo_reply:
                btnReply();
                break;
            case com.telvanex.main.R.id.convinfo_copy_but:
            case com.telvanex.main.R.id.convinfo_copy:
                // Private conversations cannot be copied and only get a toast; otherwise the copy
                // screen opens only after the role check reports the user has the role.
                if (!checkContentIsNull()) {
                    if (conversation.getPostToGroup() != null && conversation.getPostToGroup().equals("PRIVATE"))
                        MainService.toast(getString(com.telvanex.main.R.string.txt_private_conv_no_copy));
                    else
                        SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
                            @Override
                            public void onHaveRoleCallback() {
                                Intent intent = new Intent(ConvDetailFragment.this.getActivity(), ConvCopyActivity.class);
                                // The conversation travels in the "conv" extra, and the result
                                // comes back to onActivityResult under COPY_REQUEST_CODE.
                                intent.putExtra("conv", conversation);
                                startActivityForResult(intent, COPY_REQUEST_CODE);
                            }

                            @Override
                            public void onHaveNoRoleCallback() {
                            }
                        });
                }
                break;
            case com.telvanex.main.R.id.convinfo_atten_but:
            case com.telvanex.main.R.id.convinfo_atten:
                if (!checkContentIsNull()) {
                    atten(conversation, iscollect, new IAttenCallBack() {
                        @Override
                        public void onSuccess(boolean iscollect, Conversation conversation) {
                            // The iscollect passed back is the state before the tap: true means
                            // the follow was removed, so the tag goes false, the normal drawable
                            // returns and the count is lowered by one; false means the reverse.
                            if (iscollect) {
                                infoAtten.setTag(false);
                                infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(com.telvanex.main.R.drawable.selector_sns_child_atten_btn));
                                SnsUtil.removeAttenNum(conversation, -1);
                                convinfoAttenNum.setText(conversation.getAttenNum() + "");
                                // Both follow controls are enabled again in each outcome,
                                // including onFailure, so a finished request always leaves them
                                // usable.
                                infoAtten.setEnabled(true);
                                infoAttenBtn.setEnabled(true);
                                WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                ConvDetailFragment.this.WritableDatabaseConv();
                            } else {
                                infoAtten.setTag(true);
                                infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(com.telvanex.main.R.drawable.selector_sns_child_unatten_btn));
                                SnsUtil.refreshAttenNum(conversation, 1);
                                convinfoAttenNum.setText(conversation.getAttenNum() + "");
                                infoAtten.setEnabled(true);
                                infoAttenBtn.setEnabled(true);
                                WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                ConvDetailFragment.this.WritableDatabaseConv();
                            }
                        }

                        @Override
                        public void onFailure(boolean iscollect) {
                            infoAtten.setEnabled(true);
                            infoAttenBtn.setEnabled(true);
                        }
                    });
                }
                break;
            case com.telvanex.main.R.id.convinfo_like_but:
            case com.telvanex.main.R.id.convinfo_like:
                if (!checkContentIsNull()) {
                    like(
                            conversation, isLike, new ILikeCallBack() {
                                @Override
                                public void onSuccess(boolean isLike, Conversation conversation) {
                                    // Same pattern as follow: isLike true means the like was
                                    // removed and the count goes down, false means it was added
                                    // and the count goes up by one; either way the list is told to
                                    // refresh and the conversation is stored.
                                    if (isLike) {
                                        infoLike.setTag(false);
                                        infoLikeBtn.setBackgroundDrawable(getResources()
                                                .getDrawable(com.telvanex.main.R.drawable.selector_sns_child_like_btn));
                                        SnsUtil.removeLikeNum(conversation, -1);
                                        convLikeNum.setText(conversation.getLikeNum() + "");
                                        infoLike.setEnabled(true);
                                        infoLikeBtn.setEnabled(true);
                                        WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                        ConvDetailFragment.this.WritableDatabaseConv();
                                    } else {
                                        infoLike.setTag(true);
                                        infoLikeBtn.setBackgroundDrawable(getResources()
                                                .getDrawable(com.telvanex.main.R.drawable.selector_sns_child_unlike_btn));
                                        SnsUtil.refreshLikeNum(conversation, 1);
                                        convLikeNum.setText(conversation.getLikeNum() + "");
                                        infoLike.setEnabled(true);
                                        infoLikeBtn.setEnabled(true);
                                        WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                        ConvDetailFragment.this.WritableDatabaseConv();
                                    }
                                }

                                @Override
                                public void onFailure(boolean isLike) {
                                    // On failure only the buttons are enabled again; tag, drawable
                                    // and count keep their earlier values.
                                    infoLike.setEnabled(true);
                                    infoLikeBtn.setEnabled(true);
                                }
                            }
                    );
                }
                break;
            case com.telvanex.main.R.id.convinfo_refresh_but:
            case com.telvanex.main.R.id.convinfo_refresh:
                btnRefresh();
                break;
            case com.telvanex.main.R.id.convinfo_child_conv:
                btnChildConv(v);
                break;
            // Tapping the header area or the home button both open the author's page.
            case com.telvanex.main.R.id.sns_conversation_info_header:
                btnUserHome();
                break;
            case com.telvanex.main.R.id.convinfo_user_home:
                btnUserHome();
                break;
        }
    }

    @Override
    protected void refreshHeader() {
        // Reuses initHeader so a reloaded conversation redraws the header the same way as the
        // first load.
        initHeader();
    }

}
