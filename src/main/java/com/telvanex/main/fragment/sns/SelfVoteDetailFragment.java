/*
 * Shows the detail screen for a vote conversation: it inflates its own header with the creator,
 * post date, vote title, one row per option with its percentage, attachments and the reply and
 * attention counts, and puts that header above the reply list. findControl inflates and binds the
 * header, then setData wires listeners and the adapter and starts refreshConv. initHeader fills
 * the header from the shared conversation field and runs again through refreshHeader. Replying and
 * toggling attention change the conversation's counts, update the header text, broadcast a refresh
 * command and write the conversation back to the database.
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.model.sns.Vote;
import com.telvanex.main.model.sns.VoteOption;
import com.telvanex.main.widget.FlowLayout;

import java.util.List;

public class SelfVoteDetailFragment extends BaseConvDetailFragment {

	private LayoutInflater mInflater;

	private ImageView selfVoteinfoStaffHead;
	private TextView selfVoteinfoCreatStaff;
	private ImageButton selfVoteinfoUserHome;
	private TextView selfVoteinfoSendDate;
	private TextView selfVoteinfoTitile;
	private LinearLayout selfVoteinfoGroup;
	private TextView selfVoteinfoAllNum;
	private FlowLayout selfVoteinfoAttach;
	private TextView selfVoteinfoFrom;
	private TextView selfVoteinfoReplyNum;
	private TextView selfVoteinfoAttenNum;
	private View selfVoteinfoHeader;

	@Override
	protected void findControl() {
		super.findControl();
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The header is inflated with no parent because setData later adds it to the list as a
		// header view, so findControl must run before setData.
		selfVoteinfoHeader = mInflater.inflate(R.layout.layout_self_vote_detail_header, null);
		// head and eshortname are inherited fields; binding them to views in this header makes
		// inherited code act on this layout.
		head = (RelativeLayout) selfVoteinfoHeader.findViewById(R.id.sns_self_vote_info_header);
		selfVoteinfoStaffHead = (ImageView) selfVoteinfoHeader.findViewById(R.id.selfvoteinfo_staff_head);
		selfVoteinfoCreatStaff = (TextView) selfVoteinfoHeader.findViewById(R.id.selfvoteinfo_creat_staff);
		selfVoteinfoUserHome = (ImageButton) selfVoteinfoHeader.findViewById(R.id.selfvoteinfo_user_home);
		selfVoteinfoSendDate = (TextView) selfVoteinfoHeader.findViewById(R.id.selfvoteinfo_send_date);
		eshortname = (TextView) selfVoteinfoHeader.findViewById(R.id.eshortname);
		selfVoteinfoTitile = (TextView) selfVoteinfoHeader.findViewById(R.id.self_voteinfo_titile);
		selfVoteinfoGroup = (LinearLayout) selfVoteinfoHeader.findViewById(R.id.self_voteinfo_group);
		selfVoteinfoAllNum = (TextView) selfVoteinfoHeader.findViewById(R.id.self_voteinfo_all_num);
		selfVoteinfoAttach = (FlowLayout) selfVoteinfoHeader.findViewById(R.id.self_voteinfo_Attach);
		selfVoteinfoFrom = (TextView) selfVoteinfoHeader.findViewById(R.id.selfVoteinfoFrom);
		selfVoteinfoReplyNum = (TextView) selfVoteinfoHeader.findViewById(R.id.self_voteinfo_reply_num);
		selfVoteinfoAttenNum = (TextView) selfVoteinfoHeader.findViewById(R.id.self_voteinfo_atten_num);
	}

	@Override
	protected void setData() {
		super.setData();
		initHeader();
		// Copy and like are hidden in both their text and button forms, so this screen offers only
		// reply, attention and refresh.
		infoCopy.setVisibility(View.GONE);
		infoLike.setVisibility(View.GONE);
		infoRefresh.setOnClickListener(this);
		// The header is added before the adapter is set; on older Android releases a
		// ListView-based list rejects headers added after setAdapter.
		infoContents.addHeaderView(selfVoteinfoHeader);
		infoContents.setAdapter(mAdapter);
		// Pull-to-refresh is turned off, which is why onRefresh is left empty.
		infoContents.setPullRefreshEnable(false);
		mAdapter.setOnClickListener(this);
		infoCopyBtn.setVisibility(View.GONE);
		infoLikeBtn.setVisibility(View.GONE);
		refreshConv(conversation.getConvId());
	}

	@Override
	protected void refreshHeader() {
		initHeader();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for REPLY_REQUEST_CODE is handled here, and only when the "res" extra is 1.
		// An OK result for REPLY_REQUEST_CODE with any other "res" does nothing and is never passed to
		// the superclass.
		if (resultCode == Activity.RESULT_OK && requestCode == REPLY_REQUEST_CODE) {
			// Only a "res" of 1 counts as a posted reply; a missing extra reads as 0 and changes
			// nothing.
			int res = data.getIntExtra("res", 0);
			if (res == 1) {

				((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_refresh));
				// Reply paging starts over: page goes back to 1, the loaded count is cleared, the
				// stored replies for this conversation are deleted, and loadSnsNewReply fetches
				// them again.
				page = 1;
				// The reply count is raised by one locally and shown at once, without waiting for
				// the reload.
				SnsUtil.refreshReplyNum(conversation, 1);
				selfVoteinfoReplyNum.setText(conversation.getReplyNum() + "");
				convsCount = 0;
				WritableDatabaseReplysDel(conversation.getConvId());
				loadSnsNewReply();
				WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER)); // 设置更新标志
				WritableDatabaseConv();
			}
		} else

		{
			super.onActivityResult(requestCode, resultCode, data);

		}

	}

	@Override
	protected void initHeader() {
		// With no conversation the inherited default header is used; every field below reads from
		// the conversation and its vote.
		if (conversation == null) {
			super.initHeader();
		} else {
			Staff staff = conversation.getCreateStaffObj();
			Vote vote = conversation.getVote();
			final List<VoteOption> voteOptions = vote.getVoteOptions();
			snsInfoType.setText(getString(R.string.lbl_vote_content));
			UILHelper.displayHeadImage(staff.getPhotoPathMiddle(), selfVoteinfoStaffHead, 0, true);
			// A "PRIVATE" post shows the nickname followed by a grey "(private)" suffix, built as
			// HTML; any other value, or null, shows the nickname alone.
			if (conversation.getPostToGroup() != null && conversation.getPostToGroup().equals("PRIVATE")) {
				selfVoteinfoCreatStaff.setText(Html.fromHtml(staff.getNickName() + "<font color='#CCCCCC' size='10'>&nbsp;(" + getString(R.string.txt_private) + ")</font>"));
			} else {
				selfVoteinfoCreatStaff.setText(staff.getNickName());
			}
			// The short name is written only when it is non-empty, so an empty value leaves
			// whatever text the view already had.
			if (!WeUtils.isEmptyOrNull(staff.getEshortname()))
				eshortname.setText(staff.getEshortname());
			selfVoteinfoSendDate.setText(SnsUtil.formatDate(conversation.getPostDate()));
			selfVoteinfoTitile.setText(vote.getTitle());
			setSelfVoteOptions(selfVoteinfoGroup, vote, voteOptions);

			// The total shown is the number of users who voted, while each option's percentage
			// uses the vote's overall count.
			selfVoteinfoAllNum.setText(vote.getVoteUserNum() + "");
			SnsUtil.setAttach(getActivity(), conversation.getAttachs(), selfVoteinfoAttach);
			selfVoteinfoFrom.setText(conversation.getComeFrom());
			selfVoteinfoReplyNum.setText(conversation.getReplyNum() + "");
			selfVoteinfoAttenNum.setText(conversation.getAttenNum() + "");
			selfVoteinfoUserHome.setOnClickListener(this);
			refreshAttenBgImage();
		}
	}

	private void setSelfVoteOptions(LinearLayout selfVoteGroup, Vote vote, List<VoteOption> voteOptions) {
		// Old rows are cleared first, so running initHeader again through refreshHeader rebuilds
		// the list instead of adding duplicate rows.
		selfVoteGroup.removeAllViews();

		for (int i = 0; i < voteOptions.size(); i++) {
			LinearLayout view = new LinearLayout(getActivity());
			int id = voteOptions.hashCode();
			VoteOption voteOption = voteOptions.get(i);
			view.setId(id);
			view.setTag(id);
			// A 5dp top padding spaces the option rows apart.
			view.setPadding(0, (int) Utils.dipToPx(getActivity(), 5), 0, 0);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			setSelfView(view, vote, voteOption);
			selfVoteGroup.addView(view);

		}

	}

	private void setSelfView(LinearLayout view, Vote vote, VoteOption voteOption) {
		TextView option = new TextView(getActivity());
		TextView votePercentage = new TextView(getActivity());
		// The percentage comes from SnsUtil, using the vote's total count and this option's count,
		// and is shown with a "%" appended.
		String percentage = SnsUtil.votePercentage(vote.getVoteAllNum(), voteOption.getVoteNum());
		option.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		option.setTextColor(Color.rgb(51, 51, 51));
		option.setText(voteOption.getOptionDesc());
		option.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		votePercentage.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		votePercentage.setTextColor(Color.rgb(134, 30, 3));
		votePercentage.setText(percentage + "%");
		// The percentage has a fixed 70dp width and is added before the option text, so every
		// option's description starts at the same point.
		votePercentage.setLayoutParams(new ViewGroup.LayoutParams((int) Utils.dipToPx(getActivity(), 70), ViewGroup.LayoutParams.WRAP_CONTENT));
		view.addView(votePercentage);
		view.addView(option);

	}

	@Override
	protected void refreshReplyNum() {
		// The stored reply count only ever goes up: with 3 stored and 5 replies loaded it becomes
		// 5 and a refresh is broadcast, but with 3 stored and 2 loaded it stays 3.
		if (conversation.getReplyNum() < convsCount) {
			conversation.setReplyNum(convsCount);
			selfVoteinfoReplyNum.setText(convsCount + "");
			WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER)); // 设置更新标志
		}
	}

	private void refreshAttenBgImage() {
		// Only a collect flag of "1" switches the attention control to its tagged "un-attend"
		// look; any other value leaves the control as it is.
		if (conversation.getIscollect().equals("1")) {
			infoAtten.setTag(true);
			infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unatten_btn));
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		// Loading more replies uses the inherited addReplys paging.
		super.addReplys();
	}

	@Override
	public void onClick(View v) {
		// The collect state is read once, before the switch, and stays false when the content is
		// empty; the attention callback then toggles from this value.
		boolean iscollect = false;
		if (!checkContentIsNull()) {// 判断数据为空
			iscollect = conversation.getIscollect().equals("1");// 状态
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
			if (!checkContentIsNull()) {// 判断数据为空
				// On success the state flips. If the item was collected, the tag is cleared, the
				// count goes down by one and the atten background is set; otherwise the tag is
				// set, the count goes up by one and the un-atten background is set. Both paths
				// re-enable the controls, broadcast a refresh and save the conversation.
				atten(conversation, iscollect, new IAttenCallBack() {
					@Override
					public void onSuccess(boolean iscollect, Conversation conversation) {
						if (iscollect) {
							infoAtten.setTag(false);
							infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_atten_btn));
							SnsUtil.removeAttenNum(conversation, -1);
							selfVoteinfoAttenNum.setText(conversation.getAttenNum() + "");
							infoAtten.setEnabled(true);
							infoAttenBtn.setEnabled(true);
							WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER)); // 设置更新标志
							WritableDatabaseConv();
						} else {
							infoAtten.setTag(true);
							infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unatten_btn));
							SnsUtil.refreshAttenNum(conversation, 1);
							selfVoteinfoAttenNum.setText(conversation.getAttenNum() + "");
							infoAtten.setEnabled(true);
							infoAttenBtn.setEnabled(true);
							WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER)); // 设置更新标志
							WritableDatabaseConv();
						}
					}

					@Override
					public void onFailure(boolean iscollect) {
						// A failure only re-enables the two controls and leaves the tag,
						// background and count unchanged.
						infoAtten.setEnabled(true);
						infoAttenBtn.setEnabled(true);
					}
				});
			}
			break;
		case R.id.convinfo_refresh:
		case R.id.convinfo_refresh_but:
			btnRefresh();
			break;
		case R.id.convinfo_child_conv:
			btnChildConv(v);
			break;
		// Tapping the header area and tapping the home button both open the creator's home page.
		case R.id.sns_self_vote_info_header:
			btnUserHome();
			break;
		case R.id.selfvoteinfo_user_home:
			btnUserHome();
		}
	}

}
