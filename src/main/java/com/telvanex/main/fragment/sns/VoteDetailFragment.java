/*
 * Shows one vote conversation as a header above the reply list inherited from
 * BaseConvDetailFragment, and submits the user's choice to the server. findControl inflates the
 * header and binds its views, setData attaches the header to the list and calls refreshConv, and
 * initHeader fills the header from conversation, building one check box or radio button per
 * option. Each option button is stored in voteArray under Math.abs of the option's hashCode.
 * btnVote reads the buttons back through the same keys to build a comma-separated option id list,
 * and vote posts it. On success the conversation is saved, a refresh broadcast goes out and this
 * screen is replaced by ConvDetailActivity opened with conv_type "selfvote"; refreshHeader takes
 * that same route when isVoted is anything but "0".
 */
package com.telvanex.main.fragment.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.activity.sns.ConvDetailActivity;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.sns.WeConvDao;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.model.sns.Vote;
import com.telvanex.main.model.sns.VoteOption;
import com.telvanex.main.service.MainService;
import com.telvanex.main.widget.FlowLayout;

import java.util.List;

import org.json.JSONObject;

public class VoteDetailFragment extends BaseConvDetailFragment {

	private static final int VOTE_SUCCESS = 9;
	private static final int VOTE_ERROR = 10;
	private LayoutInflater mInflater;
	private View voteinfoHeader;
	private ImageView voteinfostaffHead;
	private TextView voteinfoCreatStaff;
	private ImageButton voteinfoUserHome;
	private TextView voteinfoSendDate;
	private TextView voteinfoTitile;
	private RadioGroup voteinfoGroup;
	private ImageButton voteinfoBut;
	private TextView voteinfoAllNum;
	private FlowLayout voteinfoAttach;
	private TextView voteinfoFrom;
	private TextView voteinfoReplyNum;
	private TextView voteinfoAttenNum;
	/**
	 * Maps each option button's view id to the button. setMultVoteOptions fills it, and btnVote
	 * and vote look buttons up by recomputing Math.abs(option.hashCode()), so all three must
	 * derive the key the same way.
	 */
	private SparseArray<View> voteArray = new SparseArray<View>();

	@Override
	protected void findControl() {
		super.findControl();
		mInflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated without a parent so setData can add it as a list header. The inherited head and
		// eshortname fields are pointed at views inside this header, so base-class code that uses
		// them acts on this layout.
		voteinfoHeader = mInflater.inflate(
				R.layout.layout_vote_detail_header, null);
		head  = (RelativeLayout) voteinfoHeader.findViewById(R.id.sns_vote_info_header);
		voteinfostaffHead = (ImageView) voteinfoHeader
				.findViewById(R.id.voteinfo_staff_head);
		voteinfoCreatStaff = (TextView) voteinfoHeader
				.findViewById(R.id.voteinfo_creat_staff);
		voteinfoUserHome = (ImageButton) voteinfoHeader
				.findViewById(R.id.voteinfo_user_home);
		voteinfoSendDate = (TextView) voteinfoHeader
				.findViewById(R.id.voteinfo_send_date);
		eshortname = (TextView) voteinfoHeader.findViewById(R.id.eshortname);
		voteinfoTitile = (TextView) voteinfoHeader
				.findViewById(R.id.voteinfo_titile);
		voteinfoGroup = (RadioGroup) voteinfoHeader
				.findViewById(R.id.voteinfoGroup);
		voteinfoBut = (ImageButton) voteinfoHeader
				.findViewById(R.id.voteinfo_but);
		voteinfoAllNum = (TextView) voteinfoHeader
				.findViewById(R.id.voteinfo_all_num);
		voteinfoAttach = (FlowLayout) voteinfoHeader
				.findViewById(R.id.voteinfo_Attach);
		voteinfoFrom = (TextView) voteinfoHeader
				.findViewById(R.id.voteinfoFrom);
		voteinfoReplyNum = (TextView) voteinfoHeader
				.findViewById(R.id.voteinfo_reply_num);
		voteinfoAttenNum = (TextView) voteinfoHeader
				.findViewById(R.id.voteinfo_atten_num);
	}

	// 设置数据
	@Override
	protected void setData() {
		super.setData();
		// Starts with an empty map before refreshConv runs, so keys from an earlier fill are
		// dropped.
		voteArray = new SparseArray<View>();
		
		infoCopy.setVisibility(View.GONE);
		infoLike.setVisibility(View.GONE);

		infoContents.addHeaderView(voteinfoHeader);
		infoContents.setAdapter(mAdapter);
		// Pull-to-refresh is off, which is why onRefresh is empty; only onLoadMore, which loads
		// more replies, does any work.
		infoContents.setPullRefreshEnable(false);
		mAdapter.setOnClickListener(this);
		
		infoCopyBtn.setVisibility(View.GONE);
		infoLikeBtn.setVisibility(View.GONE);
		
		// Requires conversation to be set already, because its id is read here.
		refreshConv(conversation.getConvId());
	}

	@Override
	protected void initHeader() {
		// With no conversation the base header is used; the else branch dereferences the creator
		// staff, the vote and its option list without checks.
		if (conversation == null) {
			super.initHeader();
		}
		else{
			Staff staff = conversation.getCreateStaffObj();
			Vote vote = conversation.getVote();
			List<VoteOption> voteOptions = vote.getVoteOptions();
			
			snsInfoType.setText(getString(R.string.lbl_vote_content));
			
			UILHelper.displayHeadImage(staff.getPhotoPathMiddle(), voteinfostaffHead,0,true);
			
			// Only the exact group value "PRIVATE" adds the grey bracketed private label after the
			// nickname; it is rendered with Html.fromHtml.
			if (conversation.getPostToGroup() != null
					&& conversation.getPostToGroup().equals("PRIVATE")) {
				voteinfoCreatStaff.setText(Html
						.fromHtml(staff.getNickName()
								+ "<font color='#CCCCCC' size='10'>&nbsp;("
								+ getString(R.string.txt_private) + ")</font>"));
			} else {
				voteinfoCreatStaff.setText(staff.getNickName());
			}
			// An empty or null short name leaves the view's existing text untouched.
			if (!WeUtils.isEmptyOrNull(staff.getEshortname())) {
				eshortname.setText(staff.getEshortname());
			}
			
			voteinfoSendDate.setText(SnsUtil.formatDate(conversation
					.getPostDate()));
			voteinfoTitile.setText(vote.getTitle());
			setMultVoteOptions(voteinfoGroup, vote, voteOptions);
			voteinfoBut.setOnClickListener(this);
			// The + "" turns the count into a String; passing a bare int to setText would be read
			// as a string resource id.
			voteinfoAllNum.setText(vote.getVoteUserNum() + "");

			SnsUtil.setAttach(getActivity(), conversation.getAttachs(),
					voteinfoAttach);

			voteinfoFrom.setText(conversation.getComeFrom());

			voteinfoReplyNum.setText(conversation.getReplyNum() + "");
			voteinfoAttenNum.setText(conversation.getAttenNum() + "");
			voteinfoUserHome.setOnClickListener(this);
			
			refreshAttenBgImage();
		}
		
	}

	/**
	 * Only ever raises the count. When the replies counted by the base class (convsCount) exceed
	 * the stored number, the conversation, the label and the SNS list (via broadcast) are updated.
	 * For example, a stored 3 with 5 loaded shows 5, while a stored 5 with 3 loaded changes
	 * nothing.
	 */
	protected void refreshReplyNum() {
		if (conversation.getReplyNum() < convsCount) {
			conversation.setReplyNum(convsCount);
			voteinfoReplyNum.setText(convsCount + "");
			getActivity().sendBroadcast(
					WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS",
							Actions.CMD_REFRESH_SNS_CONV_ADPATER));
		}
	}

	protected void refreshHeader() {
		// Any isVoted other than "0", null included, is treated as already voted: this screen is
		// replaced by the "selfvote" detail. Only "0" redraws the header here.
		if (!"0".equals(conversation.getVote().getIsVoted())) {
			Intent itn_taskdetail = new Intent(getActivity(), ConvDetailActivity.class).putExtra("conv_type", "selfvote");
			startActivity(itn_taskdetail);
			getActivity().finish();
		} else {
			initHeader();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only REPLY_REQUEST_CODE with RESULT_OK and "res" equal to 1 refreshes. Any other result for
		// REPLY_REQUEST_CODE with RESULT_OK does nothing, and super is not called.
		if (resultCode == Activity.RESULT_OK && requestCode == REPLY_REQUEST_CODE) {

			// With RESULT_OK the returning screen must supply a non-null Intent, since data is
			// read without a check.
			int res = data.getIntExtra("res", 0);

			if (res == 1) {
				((BaseActivity) getActivity())
						.showProgressDialog(getString(R.string.txt_data_refresh));

				// Reloading starts again from page 1 with a zero local count after the stored
				// replies for this conversation are deleted. The reply count is raised by one
				// beforehand so the label reflects the new reply at once.
				page = 1;
				// 增加回复数
				SnsUtil.refreshReplyNum(conversation, 1);
				voteinfoReplyNum.setText(conversation.getReplyNum() + "");

				convsCount = 0;
				WritableDatabaseReplysDel(conversation.getConvId());

				loadSnsNewReply();

				getActivity().sendBroadcast(
						WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS",
								Actions.CMD_REFRESH_SNS_CONV_ADPATER));

				// Saves the conversation with its updated reply count.
				WritableDatabaseConv();

			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Receives clicks from the header views, the adapter and the inherited bottom bar, all of
	 * which register this fragment. iscollect is true only when content is present and iscollect
	 * equals "1"; otherwise it stays false.
	 */
	public void onClick(View v) {

		boolean iscollect = false;

		if (!checkContentIsNull()) {

			if (conversation.getIscollect().equals("1")) {
				iscollect = true;
			} else {
				iscollect = false;
			}
		}

		switch (v.getId()) {
		case R.id.sns_conv_info_back:
			// 返回
			btnBack();
			break;
		case R.id.convinfo_reply:
		case R.id.convinfo_reply_but:
			// 回复
			btnReply();
			break;
		case R.id.convinfo_atten:
		case R.id.convinfo_atten_but:
			// 关注
			if (!checkContentIsNull()) {
				// In the callback, a true flag gives the button the unfollow drawable and adds one
				// to the attention count; false restores the follow drawable and calls
				// removeAttenNum with -1. Both branches re-enable the buttons, broadcast a list
				// refresh and save the conversation.
				atten(conversation, iscollect, new IAttenCallBack() {

					@Override
					public void onSuccess(boolean iscollect,
							Conversation conversation) {
						if (iscollect) {
							infoAtten.setTag(true);
							infoAttenBtn
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.selector_sns_child_unatten_btn));
							SnsUtil.refreshAttenNum(conversation, 1);
							voteinfoAttenNum.setText(conversation.getAttenNum()
									+ "");
							infoAtten.setEnabled(true);
							infoAttenBtn.setEnabled(true);
							WeUtils.sendBroadcast(WeUtils.getCMDIntent(
									"com.telvanex.main.ACTION_MSGTO_SNS",
									Actions.CMD_REFRESH_SNS_CONV_ADPATER));
							WritableDatabaseConv();
						} else {
							infoAtten.setTag(false);
							infoAttenBtn
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.selector_sns_child_atten_btn));
							SnsUtil.removeAttenNum(conversation, -1);
							voteinfoAttenNum.setText(conversation.getAttenNum()
									+ "");
							infoAtten.setEnabled(true);
							infoAttenBtn.setEnabled(true);
							WeUtils.sendBroadcast(WeUtils.getCMDIntent(
									"com.telvanex.main.ACTION_MSGTO_SNS",
									Actions.CMD_REFRESH_SNS_CONV_ADPATER));
							WritableDatabaseConv();
						}
					}

					@Override
					public void onFailure(boolean iscollect) {
						// On failure only the buttons are re-enabled; the tag, drawable and count
						// keep their previous state.
						infoAtten.setEnabled(true);
						infoAttenBtn.setEnabled(true);
					}
				});
			}

			break;
		case R.id.convinfo_refresh_but:
		case R.id.convinfo_refresh:
			// 刷新
			btnRefresh();
			break;
		case R.id.convinfo_child_conv:
			// 关注，评论，回复，投票，任务,报告
			btnChildConv(v);
			break;
		// Tapping the header row opens the same user home as the dedicated button.
		case R.id.sns_vote_info_header:
			btnUserHome();
			break;
		case R.id.voteinfo_user_home:
			// 用户信息
			btnUserHome();
			break;
		case R.id.voteinfo_but:
			// 投票
			btnVote();
			break;
		default:
			break;
		}
	}

	// 单选
	private class MultVoteChangeListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			buttonView.isChecked();
		}
	}

	// 动态增加多选option
	private void setMultVoteOptions(RadioGroup optionsGorup, Vote vote,
			List<VoteOption> voteOptions) {
		// The options are cleared first so that repeated initHeader calls do not stack duplicate
		// options. An isMulti of "1" gives check boxes, which can be combined; any other value
		// gives radio buttons, which the RadioGroup keeps mutually exclusive.
		optionsGorup.removeAllViews();
		for (int i = 0; i < voteOptions.size(); i++) {
			CompoundButton view = "1".equals(vote.getIsMulti()) ? new CheckBox(getActivity()) : new RadioButton(getActivity());
			VoteOption voteOption = voteOptions.get(i);
			// The same value serves as the view id, used by RadioGroup to track its checked
			// button, and as the voteArray key that btnVote recomputes.
			int id = Math.abs(voteOption.hashCode());
			view.setId(id);
			view.setTag(voteOption);
			view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			// rgb(51, 51, 51) is the dark grey #333333, drawn at 18dp.
			view.setTextColor(Color.rgb(51, 51, 51));
			view.setText(voteOption.getOptionDesc());
			view.setOnCheckedChangeListener(new MultVoteChangeListener());
			view.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			optionsGorup.addView(view);

			voteArray.put(id, view);
		}
	}

	/**
	 * Only the "1" case changes the tag and drawable; any other value leaves whatever state the
	 * follow button already has.
	 */
	private void refreshAttenBgImage() {
		if (conversation.getIscollect().equals("1")) {
			infoAtten.setTag(true);
			infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selector_sns_child_unatten_btn));
		}
	}

	private void btnVote() {
		// Stays disabled until the request reports back or the selection turns out to be empty.
		voteinfoBut.setEnabled(false);

		Vote vote = conversation.getVote();
		String isMulti = vote.getIsMulti();
		List<VoteOption> voteOptions = vote.getVoteOptions();

		StringBuffer sb = new StringBuffer();
		for (VoteOption voteOption : voteOptions) {
			int key = Math.abs(voteOption.hashCode());

			// Options with no registered button are skipped, as happens once a successful vote has
			// removed them.
			if (voteArray.get(key) == null) {
				continue;
			}
			// "0" reads buttons as RadioButton and "1" as CheckBox. Any other value adds nothing,
			// so it ends at the empty-selection notice below.
			if (isMulti.equals("0")) {

				RadioButton rb = (RadioButton) voteArray.get(key);
				if (rb.isChecked()) {
					sb.append(voteOption.getOptionId()).append(",");
				}
			}

			if (isMulti.equals("1")) {
				CheckBox rb = (CheckBox) voteArray.get(key);
				if (rb.isChecked()) {
					sb.append(voteOption.getOptionId()).append(",");
				}
			}

		}

		// With nothing checked, a notice is shown, the button is re-enabled and any progress
		// dialog is closed.
		if (WeUtils.isEmptyOrNull(sb.toString())) {
			MainService.toast(getString(R.string.txt_vote_notice));
			voteinfoBut.setEnabled(true);
			((BaseActivity) getActivity()).closeProgressDialog();
		} else {
			((BaseActivity) getActivity())
					.showProgressDialog(getString(R.string.txt_data_upload));
			// Drops the trailing comma, for example "12,15," becomes "12,15". Each append writes
			// an id plus a comma, so a non-empty buffer has at least two characters.
			int len = sb.length();
			if (len >= 2) {
				sb.delete(len - 1, len);
			}
			// The conversation id and option ids travel as URL query parameters; the posted
			// parameter set is empty.
			vote(conversation, "/interface/convinfo/vote?conv_id=" + conversation.getConvId() + "&option_id=" + sb);
		}
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {
		addReplys();
	}
	
	private void vote(final Conversation conversation, String url) {
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpStart() {

			}

			@Override
			public void onHttpSuccess(JSONObject response) {
				// Passes the response's "conv" object to SnsUtil.getConversation together with
				// this conversation. It then removes the option buttons from voteArray using the
				// keys of the options the conversation now holds.
				SnsUtil.getConversation(conversation,
						response.optJSONObject("conv"));

				// 移除各选项对应的视图
				for (VoteOption voteOption : conversation.getVote()
						.getVoteOptions()) {
					voteArray.remove(Math.abs(voteOption.hashCode()));
				}

				SQLiteManager.getInstance(getActivity()).save(WeConvDao.class,
						conversation);

				WeUtils.sendBroadcast(WeUtils.getCMDIntent(
						"com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));

				voteinfoBut.setEnabled(true);
				// The response can arrive after the fragment is detached, when getActivity would
				// be null. In that case the navigation is skipped. The item_id argument,
				// defaulting to 0, is forwarded to the new screen.
				if (isAdded()) {
					Intent intent = new Intent(getActivity(), ConvDetailActivity.class).putExtra("conv_type", "selfvote");
					intent.putExtra("item_id", getArguments().getInt("item_id",
							0));
					startActivity(intent);
					MainService.toast(R.string.txt_vote_suc);
					getActivity().finish();
				}
			}

			@Override
			public void onHttpFailure(JSONObject response) {
				voteinfoBut.setEnabled(true);

				if (isAdded()) {
					MainService.toast(R.string.txt_vote_los);
				}
			}

			@Override
			public void onHttpFinish() {
				// Runs after both success and failure, so this is where the upload dialog opened
				// in btnVote is closed.
				if (isAdded()) {
					((BaseActivity) getActivity()).closeProgressDialog();
				}
			}
		};
		RestClientHelper.post(new DsParam.Factory().create(), url, response);
	}
}
