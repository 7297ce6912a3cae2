/*
 * Shows the detail of an event post. A header shows the creator, the event's month and day, time,
 * place, description, attachments and joined staff, above the reply list that the base fragment
 * manages. findControl inflates that header and must run before setData adds it to the list and
 * before initHeader fills it from conversation. The attention and join buttons call the base
 * class's atten and together requests. Each success callback flips the button's tag, text and
 * background, adjusts the matching count, broadcasts a conversation-adapter refresh and writes the
 * conversation back to the database. A successful reply result resets paging and reloads the
 * replies.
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
import com.telvanex.main.R;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.model.sns.Together;
import com.telvanex.main.model.sns.TogetherStaff;
import com.telvanex.main.widget.FlowLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 活动详情
 */
public class ActiveDetailFragment extends BaseConvDetailFragment {

    /**
     * Inflater taken from the system service, used once to build the header view.
     */
    private LayoutInflater mInflater;
    /**
     * Header view built in findControl and added to infoContents in setData; every activeinfo view
     * field below is found inside it.
     */
    private View activeinfoHeader;

    private ImageView activeinfoStaffHead;
    private TextView activeinfoCreateStaff;
    private ImageButton activeinfoUserHome;
    private TextView activeinfoSendDate;
    private TextView activeinfoTitleMonth;
    private TextView activeinfoTitleDate;
    private TextView activeinfoTogether;
    private TextView activeinfoTime;
    private TextView activeinfoWillAddr;
    private TextView activinfoTogetherDesc;
    private FlowLayout activeinfoAttach;
    private TextView activeinfoAddStaff;
    private TextView activeinfoAddStaffNum;
    private TextView activeinfoReplyNum;
    private TextView activeinfoAttenNum;
    private TextView activeinfoFrom;

    @Override
    protected void findControl() {
        super.findControl();
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activeinfoHeader = mInflater.inflate(R.layout.layout_active_detail_header, null);

        // head and eshortname are base-class fields. They are assigned here so they refer to views
        // in this header layout.
        head = (RelativeLayout) activeinfoHeader.findViewById(R.id.sns_active_info_header);

        activeinfoStaffHead = (ImageView) activeinfoHeader.findViewById(R.id.activeinfo_staff_head);
        activeinfoCreateStaff = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_creat_staff);
        activeinfoUserHome = (ImageButton) activeinfoHeader.findViewById(R.id.activeinfo_user_home);

        activeinfoSendDate = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_send_date);
        eshortname = (TextView) activeinfoHeader.findViewById(R.id.eshortname);

        activeinfoTitleMonth = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_title_month);
        activeinfoTitleDate = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_title_date);
        activeinfoTogether = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_together);
        activeinfoTime = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_time);
        activeinfoWillAddr = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_will_addr);
        activinfoTogetherDesc = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_together_desc);
        activeinfoAttach = (FlowLayout) activeinfoHeader.findViewById(R.id.activeinfo_Attach);
        activeinfoAddStaff = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_add_staff);
        activeinfoAddStaffNum = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_add_staff_num);
        activeinfoFrom = (TextView) activeinfoHeader.findViewById(R.id.activeinfoFrom);

        activeinfoReplyNum = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_reply_num);
        activeinfoAttenNum = (TextView) activeinfoHeader.findViewById(R.id.activeinfo_atten_num);
    }

    @Override
    protected void setData() {
        super.setData();
        // The copy bar from the base layout is hidden for this post type.
        llCopy.setVisibility(View.GONE);
        // The header is added before the adapter is set, so it sits above the replies.
        // Pull-to-refresh is off, and list clicks come back to this class's onClick.
        infoContents.addHeaderView(activeinfoHeader);
        infoContents.setAdapter(mAdapter);
        infoContents.setPullRefreshEnable(false);
        mAdapter.setOnClickListener(this);
        refreshConv(conversation.getConvId());
    }

    private void setActiveTitle(TextView monthv, TextView datev, String willDate) {

        // Parses willDate as "yyyy-MM-dd HH:mm". Date.getMonth is zero-based, so a month value of
        // 0 is shown as 1, and the day comes from getDate. If parsing fails, both views keep their
        // previous text.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        try {
            Date date = df.parse(willDate);
            monthv.setText((date.getMonth() + 1) + "");
            datev.setText(date.getDate() + "");
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // Only an OK result for REPLY_REQUEST_CODE is handled here. Every other result goes to super, but
        // an OK result whose res is not 1 is dropped without reaching super.
        if (resultCode == Activity.RESULT_OK && requestCode == REPLY_REQUEST_CODE) {
            // Only res 1 triggers the reload; a missing extra reads as 0 and nothing happens.
            int res = data.getIntExtra("res", 0);
            if (res == 1) {
                ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_refresh));
                // Paging restarts at 1 and the reply count is raised by 1 so the header shows it
                // at once. convsCount is reset, the stored replies for this conversation are
                // deleted, and then the newest replies are loaded.
                page = 1;
                SnsUtil.refreshReplyNum(conversation, 1);
                activeinfoReplyNum.setText(conversation.getReplyNum() + "");
                convsCount = 0;
                WritableDatabaseReplysDel(conversation.getConvId());
                loadSnsNewReply();
                // Screens listening on this action refresh their conversation list, and the
                // updated conversation is then saved.
                getActivity().sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                WritableDatabaseConv();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void initHeader() {
        // Without a conversation, the base header is used and none of the event fields below are
        // touched.
        if (conversation == null) {
            super.initHeader();
            return;
        }
        Staff staff = conversation.getCreateStaffObj();
        Together together = conversation.getTogether();
        activeinfoUserHome.setOnClickListener(this);
        // staff and together are dereferenced without null checks, so conversation must carry both
        // by this point.
        UILHelper.displayHeadImage(staff.getPhotoPathMiddle(), activeinfoStaffHead, 0, true);

        // A post sent to the PRIVATE group shows the nickname followed by the txt_private text in
        // small grey type, built as HTML; other posts show the plain nickname.
        if (conversation.getPostToGroup() != null && conversation.getPostToGroup().equals("PRIVATE")) {
            activeinfoCreateStaff.setText(Html.fromHtml(staff.getNickName() + "<font color='#CCCCCC' size='10'>&nbsp;(" + getString(R.string.txt_private) + ")</font>"));
        } else {
            activeinfoCreateStaff.setText(staff.getNickName());
        }
        // The short name is set only when it is non-empty; otherwise the view keeps its existing
        // text.
        if (!WeUtils.isEmptyOrNull(staff.getEshortname()))
            eshortname.setText(staff.getEshortname());
        activeinfoSendDate.setText(SnsUtil.formatDate(conversation.getPostDate()));

        // The same willDate string feeds the month and day badge and, unparsed, the time line.
        setActiveTitle(activeinfoTitleMonth, activeinfoTitleDate, together.getWillDate());
        activeinfoTogether.setText(together.getTitle());
        activeinfoTime.setText(together.getWillDate());
        activeinfoWillAddr.setText(together.getWillAddr());
        SnsUtil.setContent(activinfoTogetherDesc, together.getTogetherDesc(), false);
        SnsUtil.setAttach(getActivity(), conversation.getAttachs(), activeinfoAttach);
        SnsUtil.setTogetherStaff(activeinfoAddStaff, together);
        activeinfoFrom.setText(conversation.getComeFrom());

        // The staff count is the size of the joined list; the reply and attention counts are the
        // values stored on the conversation.
        activeinfoAddStaffNum.setText(together.getTogetherStaffs().size() + "");
        activeinfoReplyNum.setText(conversation.getReplyNum() + "");
        activeinfoAttenNum.setText(conversation.getAttenNum() + "");

        // Brings the attention and join buttons in line with the conversation's current state.
        refreshAddActiveAndAttenBgImage();
    }

    @Override
    protected void refreshReplyNum() {
        // The stored count only grows. With 3 stored and 5 loaded it becomes 5 and a refresh
        // broadcast goes out; with 5 stored and 3 loaded nothing changes.
        if (conversation.getReplyNum() < convsCount) {
            conversation.setReplyNum(convsCount);
            activeinfoReplyNum.setText(convsCount + "");
            Intent intent = WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER);
            getActivity().sendBroadcast(intent);
        }
    }

    /**
     * Sets the buttons from the data. The tags it writes are what the click handlers read as the
     * current attention and joined states.
     */
    private void refreshAddActiveAndAttenBgImage() {
        String iscollect = conversation.getIscollect();
        Together together = conversation.getTogether();
        boolean isTogether = false;
        // Only the collected state "1" is applied; otherwise the attention button keeps its
        // current tag and background. iscollect must not be null here.
        if (iscollect.equals("1")) {
            infoAtten.setTag(true);
            infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unatten_btn));
        }
        // The user counts as joined when any staff entry's id equals login_account.
        for (TogetherStaff tf : together.getTogetherStaffs()) {
            if (tf.getStaffId().equals(login_account)) {
                isTogether = true;
                break;
            }
        }
        if (isTogether) {
            infoLike.setTag(true);
            infoLike.setText(R.string.txt_remove_active);
            infoLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unactive_btn));
        } else {
            infoLike.setTag(false);
            infoLike.setText(R.string.txt_add_active);
            infoLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_active_btn));
        }

    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Load-more appends the next replies through addReplys. onRefresh stays empty because
        // setData turns pull-to-refresh off.
        addReplys();
    }

    @Override
    public void onClick(View v) {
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
                if (!checkContentIsNull()){
                    // The current collected state is passed in. A success with iscollect true
                    // therefore means the attention was removed, and false means it was added.
                    boolean iscollect = conversation.getIscollect().equals("1");
                    atten(conversation, iscollect, new IAttenCallBack() {
                        @Override
                        public void onSuccess(boolean iscollect, Conversation conversation) {
                            // On removal the tag becomes false, the count drops by one and the
                            // button shows the add-attention drawable; the else branch does the
                            // reverse and raises the count by one. Both branches re-enable the
                            // buttons, broadcast a conversation-list refresh and save the
                            // conversation.
                            if (iscollect) {
                                infoAtten.setTag(false);
                                infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_atten_btn));
                                SnsUtil.removeAttenNum(conversation, -1);
                                activeinfoAttenNum.setText(conversation.getAttenNum() + "");
                                infoAtten.setEnabled(true);
                                infoAttenBtn.setEnabled(true);
                                WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                WritableDatabaseConv();
                            } else {
                                infoAtten.setTag(true);
                                infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unatten_btn));
                                SnsUtil.refreshAttenNum(conversation, 1);
                                activeinfoAttenNum.setText(conversation.getAttenNum() + "");
                                infoAtten.setEnabled(true);
                                infoAttenBtn.setEnabled(true);
                                WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                WritableDatabaseConv();
                            }
                        }

                        @Override
                        public void onFailure(boolean iscollect) {
                            // On failure only the buttons are re-enabled; tag, drawable and count
                            // stay as they were.
                            infoAtten.setEnabled(true);
                            infoAttenBtn.setEnabled(true);
                        }
                    });
                }

                break;
            case R.id.convinfo_like_but:
            case R.id.convinfo_like:
                if (!checkContentIsNull()) {
                    boolean isTogether = false;
                    Together together = conversation.getTogether();
                    if (!checkContentIsNull()) {
                        // Membership is tested with List.contains on a TogetherStaff built from
                        // login_account. It therefore depends on TogetherStaff equality, not on
                        // the id comparison used in refreshAddActiveAndAttenBgImage.
                        isTogether = together.getTogetherStaffs().contains(new TogetherStaff(login_account));
                    }
                    together(conversation, isTogether, new ITogetherCallBack() {
                        @Override
                        public void onSuccess(boolean isTogether, Conversation conversation) {
                            // isTogether true means the user was a member. removeTogetherStaff
                            // updates the joined list, the staff text and count are redrawn, and
                            // the button switches back to join. The else branch adds the user
                            // through addTogetherStaff and switches the button to leave.
                            if (isTogether) {
                                SnsUtil.removeTogetherStaff(conversation);
                                SnsUtil.setTogetherStaff(activeinfoAddStaff, conversation.getTogether());
                                activeinfoAddStaffNum.setText(conversation.getTogether().getTogetherStaffs().size() + "");
                                infoLike.setTag(false);
                                infoLike.setText(R.string.txt_add_active);
                                infoLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_active_btn));
                                WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                infoLike.setEnabled(true);
                                infoLikeBtn.setEnabled(true);
                                WritableDatabaseConv();
                            } else {
                                SnsUtil.addTogetherStaff(conversation);
                                SnsUtil.setTogetherStaff(activeinfoAddStaff, conversation.getTogether());
                                activeinfoAddStaffNum.setText(conversation.getTogether().getTogetherStaffs().size() + "");
                                infoLike.setTag(true);
                                infoLike.setText(R.string.txt_remove_active);
                                infoLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unactive_btn));
                                WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                                infoLike.setEnabled(true);
                                infoLikeBtn.setEnabled(true);
                                WritableDatabaseConv();
                            }
                        }

                        @Override
                        public void onFailure(boolean isTogether) {
                            // On failure only the buttons are re-enabled; the joined list and
                            // button text stay unchanged.
                            infoLike.setEnabled(true);
                            infoLikeBtn.setEnabled(true);
                        }
                    });
                }
                break;
            case R.id.convinfo_refresh_but:
            case R.id.convinfo_refresh:
                btnRefresh();
                break;
            // Tapping the header area and tapping the home button both call btnUserHome.
            case R.id.sns_active_info_header:
                btnUserHome();
                break;
            case R.id.activeinfo_user_home:
                btnUserHome();
                break;
            case R.id.convinfo_child_conv:
                btnChildConv(v);
                break;
        }

    }

    @Override
    protected void refreshHeader() {
        // Refreshing reruns initHeader, which rereads every header field from conversation.
        initHeader();
    }
}
