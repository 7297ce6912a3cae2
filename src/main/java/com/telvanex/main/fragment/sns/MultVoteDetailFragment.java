/*
 * Shows a vote conversation as a header above its reply list and submits the options the user
 * ticks to the server. findControl inflates the header and finds its views. setData builds the
 * header, attaches it and the adapter to the list, and then starts a network refresh. Each
 * option's check box is kept in voteArray under the absolute hash of its VoteOption, and btnVote
 * reads the boxes back with the same key. After a successful vote, or when refreshHeader finds
 * isVoted is not "0", this screen is replaced by a ConvDetailActivity started with conv_type
 * "selfvote".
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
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

public class MultVoteDetailFragment extends BaseConvDetailFragment {
	/**
	 * Maps a check box id, which is the absolute hashCode of its VoteOption, to that check box.
	 * setData replaces the map and a successful vote removes the entries.
	 */
	private SparseArray<View> voteArray = new SparseArray<View>();
	private LayoutInflater mInflater;
	private static final int VOTE_SUCCESS = 9;
	private static final int VOTE_ERROR = 10;
	// view
	private View multVoteinfoHeader;
    private ImageView multvoteinfostaffHead;
    private TextView multvoteinfoCreatStaff;
    private ImageButton multvoteinfoUserHome;
    private TextView multvoteinfoSendDate;
	private TextView multVoteinfoTitile;
	private LinearLayout multVoteinfoGroup;
	private ImageButton multVoteinfoBut;
	private TextView multVoteinfoAllNum;
	private FlowLayout multVoteinfoAttach;
	private TextView multVoteinfoFrom;
	private TextView multVoteinfoReplyNum;
	private TextView multVoteinfoAttenNum;

	@Override
	protected void findControl() {
		super.findControl();
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        multVoteinfoHeader = mInflater.inflate(R.layout.layout_mult_vote_detail_header, null);
        
        // The base field head now points at the header's author area, whose id onClick routes to
        // btnUserHome.
        head = (RelativeLayout) multVoteinfoHeader.findViewById(R.id.sns_mult_vote_info_header);
        multvoteinfostaffHead = (ImageView) multVoteinfoHeader.findViewById(R.id.multvoteinfo_staff_head);
        multvoteinfoCreatStaff = (TextView) multVoteinfoHeader.findViewById(R.id.multvoteinfo_creat_staff);
        multvoteinfoUserHome = (ImageButton) multVoteinfoHeader.findViewById(R.id.multvoteinfo_user_home);
        multvoteinfoSendDate = (TextView) multVoteinfoHeader.findViewById(R.id.multvoteinfo_send_date);
		eshortname=(TextView) multVoteinfoHeader.findViewById(R.id.eshortname);
        multVoteinfoTitile = (TextView) multVoteinfoHeader.findViewById(R.id.mult_voteinfo_titile);
        multVoteinfoGroup = (LinearLayout) multVoteinfoHeader.findViewById(R.id.mult_voteinfo_group);
        multVoteinfoBut = (ImageButton) multVoteinfoHeader.findViewById(R.id.mult_voteinfo_but);
        multVoteinfoAllNum = (TextView) multVoteinfoHeader.findViewById(R.id.mult_voteinfo_all_num);
        multVoteinfoAttach = (FlowLayout) multVoteinfoHeader.findViewById(R.id.mult_voteinfo_Attach);
        multVoteinfoFrom = (TextView) multVoteinfoHeader.findViewById(R.id.multVoteinfoFrom);
        multVoteinfoReplyNum = (TextView) multVoteinfoHeader.findViewById(R.id.mult_voteinfo_reply_num);
        multVoteinfoAttenNum = (TextView) multVoteinfoHeader.findViewById(R.id.mult_voteinfo_atten_num);
        
	}

	@Override
	protected void setData() {
		super.setData();
		// Starting with an empty map keeps check boxes from an earlier setData call from being
		// matched in btnVote.
		voteArray = new SparseArray<View>();
		initHeader();
        infoCopy.setVisibility(View.GONE);
        infoLike.setVisibility(View.GONE);
		infoContents.addHeaderView(multVoteinfoHeader);
		infoContents.setAdapter(mAdapter);
		// Pull-to-refresh is turned off because onRefresh does nothing here, while loading more
		// still reaches addReplys through onLoadMore.
		infoContents.setPullRefreshEnable(false);
		mAdapter.setOnClickListener(this);
		
		
		infoCopyBtn.setVisibility(View.GONE);
		infoLikeBtn.setVisibility(View.GONE);
		
		// The header is first built from the conversation already held, and this refresh then
		// fetches the conversation and its replies from the network.
		refreshConv(conversation.getConvId());// 开启网络刷新，会话、回复
		
	}
	@Override
	protected void initHeader() {
		// With no conversation the base header is used. Otherwise the creator staff and the vote
		// must both be non-null, because they are read without checks.
		if (conversation == null) {
			super.initHeader();
		}else{
			Staff createStaff = conversation.getCreateStaffObj();
			Vote vote = conversation.getVote();
			List<VoteOption> voteOptions = vote.getVoteOptions();
			snsInfoType.setText(getString(R.string.lbl_vote_content));
			
			UILHelper.displayHeadImage(createStaff.getPhotoPathMiddle(), multvoteinfostaffHead, 0, true);
			// A PRIVATE post gets a grey "(private)" label after the nickname through
			// Html.fromHtml, and any other value shows the plain nickname.
			if (conversation.getPostToGroup() != null && conversation.getPostToGroup().equals("PRIVATE")) {
				multvoteinfoCreatStaff.setText(Html.fromHtml(createStaff.getNickName()+"<font color='#CCCCCC' size='10'>&nbsp;("+getString(R.string.txt_private)+")</font>"));
			} else {
				multvoteinfoCreatStaff.setText(createStaff.getNickName());
			}
			// The short name is set only when it has text, so an empty value leaves the view's
			// current text in place.
			if (!WeUtils.isEmptyOrNull(createStaff.getEshortname())) {
				eshortname.setText(createStaff.getEshortname());
			}
			multvoteinfoSendDate.setText(SnsUtil.formatDate(conversation.getPostDate()));
			multVoteinfoTitile.setText(vote.getTitle());
			// Rebuilding the options clears the old check boxes, so any ticks made before a header
			// refresh are lost.
			setMultVoteOptions(multVoteinfoGroup, vote, voteOptions);
			multVoteinfoBut.setOnClickListener(this);
			multVoteinfoAllNum.setText(vote.getVoteUserNum()+"");
			SnsUtil.setAttach(getActivity(), conversation.getAttachs(), multVoteinfoAttach);
			multVoteinfoFrom.setText(conversation.getComeFrom());
			multVoteinfoReplyNum.setText(conversation.getReplyNum()+"");
			multVoteinfoAttenNum.setText(conversation.getAttenNum()+"");
			multvoteinfoUserHome.setOnClickListener(this);
			refreshAttenBgImage();
		}
	}
	
	@Override
	protected void refreshReplyNum() {
		// 刷新回复数
		if (conversation.getReplyNum() < convsCount) {
			conversation.setReplyNum(convsCount);
			multVoteinfoReplyNum.setText(""+convsCount);
			WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
		}
	}
	@Override
	protected void refreshHeader() {
		// Comparing against the literal "0" avoids a null check, so a null isVoted also counts as
		// already voted and opens the self-vote screen in place of this one.
		if (!"0".equals(conversation.getVote().getIsVoted())) {
			Intent intent=new Intent(getActivity(), ConvDetailActivity.class).putExtra("conv_type", "selfvote");
			startActivity(intent);
			getActivity().finish();
		}else{
			initHeader();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful reply (REPLY_REQUEST_CODE, res 1) is handled here. Other request codes and
		// cancelled results go to the base class, while an OK result for REPLY_REQUEST_CODE without res 1
		// is dropped.
		if (resultCode == Activity.RESULT_OK && requestCode == REPLY_REQUEST_CODE) {
			int res = data.getIntExtra("res", 0);
			if (res == 1) {// 回复成功
				((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_app_data_loading));
				// Paging restarts at page 1 and convsCount goes back to zero, and the cached
				// replies for this conversation are deleted before new ones load, so the list is
				// rebuilt from the first page.
				page = 1;
				SnsUtil.refreshReplyNum(conversation, 1);
				multVoteinfoReplyNum.setText(conversation.getReplyNum() + "");
				convsCount = 0;
				WritableDatabaseReplysDel(conversation.getConvId());
				loadSnsNewReply();
				WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));
				WritableDatabaseConv();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	public void onRefresh() {
		
	}
	@Override
	public void onLoadMore() {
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
			if (!checkContentIsNull()) {
				// "1" means the user follows the conversation now, and atten receives that state
				// so it can toggle it.
				boolean iscollect = conversation.getIscollect().equals("1");
				atten(conversation, iscollect, new IAttenCallBack() {
					@Override
					public void onSuccess(boolean iscollect, Conversation conv) {
						// Here iscollect is the state before the call. True means the follow was
						// removed, so the button returns to its follow image and the count drops.
						// Both branches and onFailure enable the two follow controls again.
						if (iscollect) {
							infoAtten.setTag(false);
							infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_atten_btn));
							SnsUtil.removeAttenNum(conv, -1);
							multVoteinfoAttenNum.setText(conv.getAttenNum()+"");
							infoAtten.setEnabled(true);
							infoAttenBtn.setEnabled(true);
							WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));// 发送sns刷新广播
							WritableDatabaseConv();// 数据库操作
						} else {
							infoAtten.setTag(true);
							infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unatten_btn));
							SnsUtil.refreshAttenNum(conv, 1);
							multVoteinfoAttenNum.setText(conv.getAttenNum()+"");
							infoAtten.setEnabled(true);
							infoAttenBtn.setEnabled(true);
							WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));// 发送sns刷新广播
							WritableDatabaseConv();// 数据库操作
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
		
		case R.id.convinfo_refresh_but:
		case R.id.convinfo_refresh:
			btnRefresh();
			break;
			
			
	    case R.id.convinfo_child_conv:
			btnChildConv(v);
			break;

	    case R.id.sns_mult_vote_info_header:
	    case R.id.multvoteinfo_user_home:
	    	btnUserHome();
			break;
	    
	    case R.id.mult_voteinfo_but:
	    	// btnVote runs only when checkContentIsNull returns false.
	    	if (!checkContentIsNull()) {
	    		btnVote();
			}
	    	break;
		default:
			break;
		}
	}
	
	/**
	 * Turns each option into a CheckBox whose view id is the absolute hashCode of its VoteOption
	 * and whose tag is the option itself. Two options with the same key would share one map entry,
	 * and the later box would replace the earlier one.
	 */
	private void setMultVoteOptions(LinearLayout optionsGorup, Vote vote, List<VoteOption> voteOptions) {
		optionsGorup.removeAllViews();
		for (int i = 0; i < voteOptions.size(); i++) {
			CheckBox rb = new CheckBox(getActivity());
			VoteOption voteOption = voteOptions.get(i);
			int id = Math.abs(voteOption.hashCode());
			rb.setId(id);
			rb.setTag(voteOption);
			rb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			rb.setTextColor(Color.rgb(51, 51, 51));
			rb.setText(voteOption.getOptionDesc());
			// The listener has no effect, because the selection is read from the boxes only when
			// the vote is sent.
			rb.setOnCheckedChangeListener(new MultVoteChangeListener());
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			rb.setLayoutParams(param);
			optionsGorup.addView(rb);
			// 将选项加入集合
			voteArray.put(id, rb);
		}
	}
	
	private void refreshAttenBgImage() {
		// Only the followed state is applied here, and a value other than "1" leaves the follow
		// button as it was.
		if (conversation.getIscollect().equals("1")) {
			infoAtten.setTag(true);
			infoAttenBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_sns_child_unatten_btn));
		}
	}
	
	private class MultVoteChangeListener implements CompoundButton.OnCheckedChangeListener{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView.isChecked()) {
			} else {
			}
		}
	}
	
	/**
	 * The vote button is disabled first so it cannot be pressed twice. It is enabled again on an
	 * empty selection, on HTTP success and on an HTTP failure while the fragment is attached.
	 */
	private void btnVote() {
		multVoteinfoBut.setEnabled(false);
		Vote vote = conversation.getVote();
		String isMulti = vote.getIsMulti();
		List<VoteOption> voteOptions = vote.getVoteOptions();
		StringBuffer sb = new StringBuffer();
		for (VoteOption voteOption : voteOptions) {
			int key = Math.abs(voteOption.hashCode());
			// An option with no check box in the map is skipped. For example, after vote success
			// removes the entries, nothing would be collected.
			if (voteArray.get(key) != null) {
				// The "0" and "1" branches collect the same way, and any other isMulti value
				// collects nothing, which leads to the notice toast.
				if (isMulti.equals("0")) {
					CheckBox rb = (CheckBox) voteArray.get(key);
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
			
		}
		// When no box is ticked, the user gets a notice and nothing is sent.
		if (WeUtils.isEmptyOrNull(sb.toString())) {
			MainService.toast(getString(R.string.txt_vote_notice));
			multVoteinfoBut.setEnabled(true);
			((BaseActivity) getActivity()).closeProgressDialog();
			return;
		} else {
			((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
			// A non-empty buffer always ends with a comma. For example, ticked options 4 and 7
			// give "4,7," and then "4,7", which is sent as option_id=4,7.
			if (sb.length() >= 2) {
				sb.delete(sb.length()-1, sb.length());// 去除最后一个逗号
			}
			// The conversation id and the option ids are concatenated into the query string
			// exactly as they are.
			vote(conversation, "/interface/convinfo/vote?conv_id=" + conversation.getConvId() + "&option_id=" + sb);
		}
	}
	
	/**
	 * Posts the vote with an empty DsParam. The callbacks below update the stored conversation on
	 * success and restore the button on failure.
	 */
	private void vote(final Conversation conversation, String url) {
		IHttpResponse response = new IHttpResponse() {
			
			@Override
			public void onHttpSuccess(JSONObject response) {
				// The options are read again after the response is applied, and their keys are
				// then removed from voteArray.
				SnsUtil.getConversation(conversation, response.optJSONObject("conv"));
				List<VoteOption> voteOptions = conversation.getVote().getVoteOptions();
				for (VoteOption voteOption : voteOptions) {
					voteArray.remove(Math.abs(voteOption.hashCode()));
				}
				// The updated conversation is saved locally before the broadcast, so lists
				// refreshed by it can read the new vote state.
				SQLiteManager.getInstance(getActivity()).save(WeConvDao.class,conversation);
				multVoteinfoBut.setEnabled(true);
				WeUtils.sendBroadcast(WeUtils.getCMDIntent("com.telvanex.main.ACTION_MSGTO_SNS", Actions.CMD_REFRESH_SNS_CONV_ADPATER));// 发送sns刷新广播
				// Once the fragment is detached, getActivity and getArguments can no longer be
				// used, so the screen switch and the toast are skipped.
				if(isAdded()){
					Intent intent = new Intent(getActivity(), ConvDetailActivity.class).putExtra("conv_type", "selfvote");
					// item_id is passed on from this fragment's arguments, and 0 is used when it
					// is absent.
					intent.putExtra("item_id",getArguments().getInt("item_id",0));
					startActivity(intent);
					MainService.toast(getString(R.string.txt_vote_suc));
					getActivity().finish();
				}
			}
			
			@Override
			public void onHttpStart() {

			}

			@Override
			public void onHttpFinish() {
				// The progress dialog shown in btnVote is closed here for both success and
				// failure, but only while the fragment is attached.
				if(isAdded()){
					((BaseActivity) getActivity()).closeProgressDialog();
				}
			}

			@Override
			public void onHttpFailure(JSONObject response) {	
				if(isAdded()){
					multVoteinfoBut.setEnabled(true);
					MainService.toast(R.string.txt_vote_los);
				}
			}
		};
		RestClientHelper.post(new DsParam.Factory().create(), url, response);
	}
}
