/*
 * Compose screen for four kinds of post (conversation, question, activity and vote), each one a
 * screen of a DragableSpace, with fields for each kind, an emoji area, attachments and date state.
 * The layout comes from getLayoutId, and initView does nothing. onDestroy hides the soft keyboard
 * before the fragment is torn down. checkUnSend reports whether the currently shown screen has
 * text in its main field.
 */
package com.telvanex.main.fragment.sns;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.Attach;
import com.telvanex.main.widget.DragableSpace;
import com.telvanex.main.widget.FlowLayout;

import java.io.File;
import java.security.acl.Group;
import java.util.Calendar;
import java.util.List;

/**
 * 发送功能成片
 * 
 */
public class SendConvFragment extends WeWidget {

	/** 刷新列表 */
	private static final int REFRESH_SNS = 10004;
	/** 发射图文失败 */
	private static final int SEND_CONV_ERROR = 10005;

	/** 更新底部菜单类型 -- 动态 */
	private static final int SNS_SEND_CONV = 0;
	/** 更新底部菜单类型 -- 提问 */
	private static final int SNS_SEND_ASK = 1;
	/** 更新底部菜单类型 -- 活动 */
	private static final int SNS_SEND_ACTIVE = 2;
	/** 更新底部菜单类型 -- 投票 */
	private static final int SNS_SEND_VOTE = 3;

	/**
	 * Dialog ids: DLG_SEND is 101, one more than DLG_EXIT.
	 */
	private final static int DLG_EXIT = 100;
	private final static int DLG_SEND = DLG_EXIT + 1;

	private ImageButton snsDownBut;
	private ImageButton snsDownReplyType;
	private LinearLayout toolLayout, toolConvLayout;
	private Button imgSnsSendBut;
	// 底部工具条
	private Button snsInputBut, snsFaceBut, snsCameraBut, snsPicBut, snsAtBut;
	// 发送类型框
	private Button snsConvBut, snsAskBut, snsActiveBut, snsVoteBut;
	private TextView txtSendTo;
	private View emoView;
	private LinearLayout convBody, askBody, activeBody, voteBody;

	private GridView[] mGridViews = new GridView[3];
	private DragableSpace dragSpaceEmo;

	private KeyEvent mKeyEventDel;

	private EditText convContent;
	private EditText convAskContent;
	private EditText activeContent;
	private EditText voteTitle;
	private EditText voteOption3;
	private EditText voteOption4;
	private EditText voteOption5;
	private EditText voteOption6;
	private EditText voteOption7;
	private EditText voteOption8;
	private EditText voteOption9;
	private EditText voteOption10;
	private LinearLayout voteOptionLay;

	private EditText activeTitle;
	private EditText activeAddr;
	private EditText willDur;
	private EditText willDate;
	private EditText finishdate;

	private RadioButton voteMults;
	private RadioButton voteNotMults;

	private ViewStub snsStub;

	private RelativeLayout rlSnsConvBut, rlSnsAskBut, rlSnsActiveBut, rlSnsVoteBut;
	/**
	 * Four sub-views, matching the four post kinds and the four type buttons and labels.
	 */
	private View[] subViews = new View[4];
	private TextView tvConv, tvAsk, tvActive, tvVote;
	private DragableSpace dragSpace;

	private static final String img = "image";
	private static final String previewPic = "previewpic";

	private String[] msgStrings;

	private Calendar calendar;
	private int year;
	private int month;
	private int day;

	private InputMethodManager imm;

	protected File TmpPhoteFile;

	private List<Attach> attachs;
	private List<Group> groups;
	private ImageView emoPage1;
	private ImageView emoPage2;
	private ImageView emoPage3;
	private FlowLayout attachFlow;


	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_send_conv;
	}

	@Override
	public void onDestroy() {
		// Both checks are needed because the keyboard service and the content field may never have
		// been set; the keyboard is hidden using the content field's window token.
		if (imm != null && convContent != null) {
			imm.hideSoftInputFromWindow(convContent.getWindowToken(), 0);
		}
		super.onDestroy();
	}

	/**
	 * Maps the DragableSpace screen index to the field that marks the draft as started: 0 is the
	 * conversation text, 1 the question text, 2 the activity text and 3 the vote title. For
	 * example, screen 3 with a vote title of "Lunch" returns true even if no options are filled
	 * in. Any index outside 0 to 3 returns false. dragSpace and the four fields must already be
	 * bound before this is called.
	 */
	private boolean checkUnSend() {
		boolean res = false;
		int curentScreen = dragSpace.getCurrentScreen();
		switch (curentScreen) {
		case 0:
			if (!WeUtils.isEmptyOrNull(convContent.getText().toString())) {
				res = true;
			}
			break;
		case 1:
			if (!WeUtils.isEmptyOrNull(convAskContent.getText().toString())) {
				res = true;
			}
			break;
		case 2:
			if (!WeUtils.isEmptyOrNull(activeContent.getText().toString())) {
				res = true;
			}
			break;
		case 3:
			if (!WeUtils.isEmptyOrNull(voteTitle.getText().toString())) {
				res = true;
			}
			break;
		}
		return res;
	}

}
