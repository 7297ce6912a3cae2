/*
 * Shows the detail page of a reposted community post: a header with the repost's author, text,
 * attachments and counts, a nested panel for the original post, and the inherited reply list
 * below. The base class drives the lifecycle. It calls findControl to inflate and bind the header,
 * setData to attach it and start loading, and initHeader or refreshHeader to fill it from the
 * shared conversation field. Like, follow and repost taps update the in-memory conversation, then
 * the header labels, then other screens by broadcast, then the local database. Results from the
 * reply and repost screens are applied in onActivityResult.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.activity.sns.ConvCopyActivity;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.listener.RoleListener;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.ConversationCopy;
import com.telvanex.main.model.sns.Like;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.widget.FlowLayout;

import java.util.List;

/**
 * 转发的社区信息详情内容
 */


public class ConvCopyDetailFragment extends BaseConvDetailFragment {

    /**
     * Used only in findControl, to inflate the header layout.
     */
    private LayoutInflater mInflater;
    /**
     * Header root built in findControl and attached to the list in setData; every header view
     * field below is found inside it.
     */
    private View convinfoHeader;

    private ImageView copyConvinfoStaffHead;//转发的主要内容的发帖人头像
    private TextView copyConvinfoCreateStaff;//转发的主要内容的发帖人
    private ImageButton copyConvinfoUserHome;//转发的主要内容的发帖人名字点击
    private TextView copyConvinfoSendDate;//转发的主要内容的发帖时间

    private TextView copyConvinfoContent;//转发的主要内容内容
    private FlowLayout copyConvinfoAttach;//转发的主要内容的附件

    private TextView copyConvinfoIsDelete;//是否被删除
    private RelativeLayout copyConvinfoConvRel;//被转发的内容部分
    private TextView copyConvinfoConvCreateStaff;//被转发的内容发帖人
    private TextView copyConvinfoConvPostDate;//被转发的内容发帖时间
    private TextView copyConvinfoConvConvContent;//被转发的内容
    private FlowLayout copyConvinfoConvConvAttach;
    private TextView copyConvCopyinfoFrom;//被转发的内容来源
    private TextView copyConvinfoConvCopyNum;//被转发内容转发数
    private TextView copyConvinfoConvreplyNum;//被转发内容跟帖数
    private TextView copyConvinfoConvAttenNum;//被转发内容关注热度

    private TextView copyConvinfoFrom;//转发的主要内容来源
    private TextView copyConvinfoCopyNum;//转发的主要内容转发数
    private TextView copyConvinfoReplyNum;////转发的主要内容跟帖数
    private TextView copyConvinfoAttenNum;//转发的主要内转关注数
    private TextView copyConvinfoLikeNum;////转发的主要内转赞的数字


    /**
     * Original post carried by the repost, read once in findControl; if it is null or has an empty
     * conv id, initHeader shows the deleted notice instead of the original's panel.
     */
    private ConversationCopy copy;


    @Override
    protected void findControl() {
        // The base class must bind its own views and hold conversation before
        // conversation.getConvCopy() is read, so the super call comes first.
        super.findControl();
        copy = conversation.getConvCopy();
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root gets no parent layout params until the list adds it
        // as a header.
        convinfoHeader = mInflater.inflate(R.layout.layout_conversation_copy_detail_header,
                null);
        // Replaces the base class's head with this layout's header, so inherited code works on the
        // repost layout; its id is also matched in onClick to open the author's home.
        head = (RelativeLayout) convinfoHeader.findViewById(R.id.sns_conversation_copy_info_header);

        copyConvinfoStaffHead = (ImageView) convinfoHeader.findViewById(R.id.copy_convinfo_staff_head);
        copyConvinfoCreateStaff = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_creat_staff);
        copyConvinfoUserHome = (ImageButton) convinfoHeader.findViewById(R.id.copy_convinfo_user_home);
        copyConvinfoSendDate = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_send_date);
        // Rebinds the inherited eshortname field to this header's view, so initHeader and base
        // code write to the same label.
        eshortname = (TextView) convinfoHeader.findViewById(R.id.eshortname);
        copyConvinfoContent = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_content);
        copyConvinfoAttach = (FlowLayout) convinfoHeader.findViewById(R.id.copy_convinfoAttach);

        copyConvinfoIsDelete = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_is_delete);
        copyConvinfoConvRel = (RelativeLayout) convinfoHeader.findViewById(R.id.copy_convinfo_conv_rel);
        copyConvinfoConvCreateStaff = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_conv_createStaff);
        copyConvinfoConvPostDate = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_conv_postDate);
        copyConvinfoConvConvContent = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_conv_convContent);
        copyConvinfoConvConvAttach = (FlowLayout) convinfoHeader.findViewById(R.id.copy_convinfo_conv_convAttach);
        copyConvCopyinfoFrom = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_copy_from);
        copyConvinfoConvCopyNum = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_conv_copy_num);
        copyConvinfoConvreplyNum = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_conv_reply_num);
        copyConvinfoConvAttenNum = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_conv_atten_num);

        copyConvinfoFrom = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_from);
        copyConvinfoCopyNum = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_copy_num);
        copyConvinfoReplyNum = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_reply_num);
        copyConvinfoAttenNum = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_atten_num);
        copyConvinfoLikeNum = (TextView) convinfoHeader.findViewById(R.id.copy_convinfo_like_num);
    }

    @Override
    protected void setData() {

        super.setData();
        // The header is attached before the adapter is set, so it sits above the reply rows.
        infoContents.addHeaderView(convinfoHeader);
        infoContents.setAdapter(mAdapter);
        // Pull-down refresh is turned off, which is why onRefresh is empty; loading more still
        // goes through onLoadMore.
        infoContents.setPullRefreshEnable(false);
        mAdapter.setOnClickListener(this);

        // Called last, once the header and adapter are attached, to load the conversation by its
        // id.
        refreshConv(conversation.getConvId());
    }

    @Override
    protected void refreshHeader() {
        // Refreshing the header is a full rebuild from conversation; no label is updated on its
        // own here.
        initHeader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result that is not RESULT_OK, or an OK result with any other request code, is passed
        // to the base class.
        if (resultCode == Activity.RESULT_OK) {
            // REPLY_REQUEST_CODE is handled as the reply result: the reply count rises by one and
            // the reply list is rebuilt from page 1.
            if (requestCode == REPLY_REQUEST_CODE) {
                // The called screen must return an Intent with RESULT_OK, since data is used
                // directly; a missing "res" reads as 0 and changes nothing.
                int res = data.getIntExtra("res", 0);
                if (res == 1) {
                    ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_refresh));
                    // page and convsCount are reset before the reload, so refreshReplyNum later
                    // compares against a count of freshly loaded replies only.
                    page = 1;
                    SnsUtil.refreshReplyNum(conversation, 1);
                    copyConvinfoReplyNum.setText("" + conversation.getReplyNum());

                    convsCount = 0;
                    WritableDatabaseReplysDel(conversation.getConvId());
                    loadSnsNewReply();

                    WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                    //刷新本地社圈数据库跟帖数
                    WritableDatabaseConv();
                }
                // The return keeps the base class from handling the same result a second time.
                return;
            }
            // COPY_REQUEST_CODE is the request code used when ConvCopyActivity is started from onClick.
            if (requestCode == COPY_REQUEST_CODE) {
                int res = data.getIntExtra("res", 0);
                if (res == 1) {
                    // Updates the counts of both the repost and the original it carries, then
                    // re-reads both labels from conversation; the original's label reads
                    // conversation.getConvCopy(), not the cached copy field.
                    SnsUtil.refreshCopyNum(conversation, 1);
                    SnsUtil.refreshCopyCopyNum(conversation, 1);
                    copyConvinfoCopyNum.setText("" + conversation.getCopyNum());
                    copyConvinfoConvCopyNum.setText("" + conversation.getConvCopy().getCopyNum());
                    SnsUtil.refreshCircleConvNum();

                    // Two broadcasts go out, one with the circle refresh command and one with the
                    // feed refresh command, before the count is written to the local database.
                    WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_CIRCLE));
                    WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS));

                    //刷新本地社圈数据库转发数
                    WritableDatabaseConv();
                }
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    //跟帖数小于已加载的跟帖数时同步更新显示
    @Override
    protected void refreshReplyNum() {
        // Example: a replyNum of 3 while 5 replies are loaded sets replyNum and the label to 5; a
        // replyNum of 5 or more is left as is, so this method only ever raises the count.
        if (conversation.getReplyNum() < convsCount) {
            conversation.setReplyNum(convsCount);
            copyConvinfoReplyNum.setText(convsCount + "");
            WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));//刷新跟帖数
        }
    }

    @Override
    protected void initHeader() {
        // With no conversation the base class's header is used; the repost layout needs
        // conversation and its creator staff, which must be non-null.
        if (conversation == null) {
            super.initHeader();
        } else {
            Staff staff = conversation.getCreateStaffObj();

            snsInfoType.setText(getString(R.string.lbl_conv_content));

            copyConvinfoUserHome.setOnClickListener(this);

            //顶部布局
            UILHelper.displayHeadImage(staff.getPhotoPathMiddle(), copyConvinfoStaffHead, 0, true);

            copyConvinfoCreateStaff.setText(staff.getNickName());
            // An empty short name leaves the label's current text unchanged rather than clearing
            // it.
            if (!WeUtils.isEmptyOrNull(staff.getEshortname())) {
                eshortname.setText(staff.getEshortname());
            }
            copyConvinfoSendDate.setText(SnsUtil.formatDate(conversation.getPostDate()));

            SnsUtil.setContent(copyConvinfoContent, conversation.getConvContent(), true);
            SnsUtil.setAttach(getActivity(), conversation.getAttachs(), copyConvinfoAttach);
            // copy is the value cached in findControl, not re-read from conversation.
            if (copy != null && !WeUtils.isEmptyOrNull(copy.getConvId())) {
                copyConvinfoConvRel.setVisibility(View.VISIBLE);//被转发信息详情显示
                copyConvinfoIsDelete.setVisibility(View.GONE);//是否被删除消息隐藏
                // llCopy follows the original's panel, so the divider shows only when the original
                // does.
                llCopy.setVisibility(View.VISIBLE);//根据中间分隔线
                //转发的来源内容
                copyConvinfoConvCreateStaff.setText(copy.getCreateStaffObj().getNickName());
                copyConvinfoConvPostDate.setText(SnsUtil.formatDate(copy.getPostDate()));
                SnsUtil.setContent(copyConvinfoConvConvContent, copy.getConvContent(), true);
                SnsUtil.setAttach(getActivity(), copy.getAttachs(), copyConvinfoConvConvAttach);
                // The source label of the original uses the original's own comeFrom.
                copyConvCopyinfoFrom.setText(copy.getComeFrom());
                copyConvinfoConvCopyNum.setText("" + copy.getCopyNum());
                copyConvinfoConvreplyNum.setText("" + copy.getReplyNum());
                copyConvinfoConvAttenNum.setText("" + copy.getAttenNum());
            } else {
                copyConvinfoIsDelete.setText(getString(R.string.txt_org_conv_del));
                copyConvinfoIsDelete.setVisibility(View.VISIBLE);
                copyConvinfoConvRel.setVisibility(View.GONE);
                llCopy.setVisibility(View.GONE);
            }
            //底部例算数目
            copyConvinfoFrom.setText(conversation.getComeFrom());
            copyConvinfoCopyNum.setText("" + conversation.getCopyNum());
            copyConvinfoReplyNum.setText("" + conversation.getReplyNum());
            copyConvinfoAttenNum.setText("" + conversation.getAttenNum());
            copyConvinfoLikeNum.setText("" + conversation.getLikeNum());

            // Called last, so the follow and like buttons are set after all the labels.
            refreshLikeAndAttenBgImage();
        }
    }

    private void refreshLikeAndAttenBgImage() {

        // iscollect and the likes list must both be non-null, since both are used directly.
        String iscollect = conversation.getIscollect();
        List<Like> likes = conversation.getLikes();

        // Only the "on" state is set here; a value other than "1", or no matching like, leaves the
        // tag and background as they were, so an earlier true state is never reset by this method.
        if (iscollect.equals("1")) {//是否关注

            infoAtten.setTag(true);
            infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unatten_btn));

        }

        // Compares each like's staff with login_account; the loop has no break, so duplicate
        // entries just set the same state again.
        for (Like like : likes) {
            if (like.getLikeStaff().equals(login_account)) {
                infoLike.setTag(true);
                infoLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unlike_btn));
            }
        }

    }

    /**
     * Empty because pull-down refresh is disabled in setData.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // Loading past the replies already shown is handed to addReplys.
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
            case R.id.convinfo_copy_but:
            case R.id.convinfo_copy:
                // Each action case returns early when checkContentIsNull reports no content,
                // before any request is made.
                if (checkContentIsNull()) return;
                // The repost screen opens only once trendRole reports the role, and nothing
                // happens otherwise; it is started through the activity with COPY_REQUEST_CODE,
                // which onActivityResult matches.
                SnsManager.getInstance(getActivity()).trendRole(new RoleListener() {
                    @Override
                    public void onHaveRoleCallback() {
                        Intent intent = new Intent(getActivity(), ConvCopyActivity.class);
                        intent.putExtra("conv", conversation);
                        getActivity().startActivityForResult(intent, COPY_REQUEST_CODE);
                    }

                    @Override
                    public void onHaveNoRoleCallback() {

                    }
                });
                break;
            case R.id.convinfo_atten_but:
            case R.id.convinfo_atten:
                if (checkContentIsNull()) return;
                // The current follow state is passed in, and the callback's iscollect is handled
                // as that prior state: true means the post was followed, so it becomes unfollowed
                // and the count is lowered.
                boolean iscollect = conversation.getIscollect().equals("1");
                atten(conversation, iscollect, new IAttenCallBack() {
                    @Override
                    public void onSuccess(boolean iscollect, Conversation conversation) {
                        if (iscollect) {
                            infoAtten.setTag(false);
                            infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_atten_btn));
                            SnsUtil.removeAttenNum(conversation, -1);
                            copyConvinfoAttenNum.setText("" + conversation.getAttenNum());
                            // The controls are re-enabled on success and on failure alike, so
                            // another tap can follow either outcome.
                            infoAtten.setEnabled(true);
                            infoAttenBtn.setEnabled(true);
                            WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                            //刷新本地社圈数据库关注数
                            WritableDatabaseConv();
                        } else {
                            infoAtten.setTag(true);
                            infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unatten_btn));
                            SnsUtil.refreshAttenNum(conversation, 1);

                            copyConvinfoAttenNum.setText("" + conversation.getAttenNum());
                            infoAtten.setEnabled(true);
                            infoAttenBtn.setEnabled(true);
                            WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                            //刷新本地社圈数据库关注数
                            WritableDatabaseConv();
                        }
                    }

                    @Override
                    public void onFailure(boolean iscollect) {
                        infoAtten.setEnabled(true);
                        infoAttenBtn.setEnabled(true);
                    }
                });
                break;
            case R.id.convinfo_like_but:
            case R.id.convinfo_like:
                if (checkContentIsNull()) return;
                // Membership is tested with contains on a new Like built from login_account, which
                // depends on Like's equals, whereas refreshLikeAndAttenBgImage compares
                // getLikeStaff directly.
                boolean isLike = conversation.getLikes().contains(new Like(login_account));
                like(conversation, isLike, new ILikeCallBack() {
                    @Override
                    public void onSuccess(boolean isLike, Conversation conversation) {
                        // As with follow, true is handled as the prior liked state, giving tag
                        // false, the like drawable and a lowered count; false does the opposite.
                        if (isLike) {
                            infoLike.setTag(false);
                            infoLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_like_btn));
                            SnsUtil.removeLikeNum(conversation, -1);

                            copyConvinfoLikeNum.setText("" + conversation.getLikeNum());
                            infoLike.setEnabled(true);
                            infoLikeBtn.setEnabled(true);
                            WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                            //刷新本地社圈数据库赞数

                            WritableDatabaseConv();
                        } else {
                            infoLike.setTag(true);
                            infoLikeBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unlike_btn));
                            SnsUtil.refreshLikeNum(conversation, 1);

                            copyConvinfoLikeNum.setText("" + conversation.getLikeNum());
                            infoLike.setEnabled(true);
                            infoLikeBtn.setEnabled(true);
                            WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
                            //刷新本地社圈数据库赞数
                            WritableDatabaseConv();
                        }
                    }

                    @Override
                    public void onFailure(boolean isLike) {
                        infoLike.setEnabled(true);
                        infoLikeBtn.setEnabled(true);
                    }
                });
                break;
            case R.id.convinfo_refresh_but:
            case R.id.convinfo_refresh:
                btnRefresh();
                break;

            case R.id.convinfo_child_conv:
                btnChildConv(v);
                break;
            // The header root and the user-home button both open the author's home page.
            case R.id.sns_conversation_copy_info_header:
                btnUserHome();
                break;
            case R.id.copy_convinfo_user_home:
                btnUserHome();
                break;
        }
    }
}
