/*
 * Lets the user pick a friend, either to forward a card into the current chat or to share into a
 * one-to-one chat. initView reads the chat type and id from the fragment arguments, looks up the
 * group or friend they name, and then fills the indexed contact list. When not sharing, tapping a
 * contact builds a confirm prompt; confirming returns the contact to the caller as "result_data"
 * with RESULT_OK. When sharing, tapping opens ChatSingleActivity for that contact. The search box
 * opens BsCardSearchFriendActivity, and onActivityResult passes its chosen contact back the same
 * way.
 */
package com.telvanex.main.fragment.im;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.glide.GlidePauseOnScrollListener;
import com.telvanex.framework.widget.indexable.IndexableListView;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.BsCardSearchFriendActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.im.SelectFriendAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 转发,分享 ＝＝好友选择
 * @ClassName: SelectFriendFragment
 */
public class SelectFriendFragment extends WeWidget {

	private IndexableListView listView;
	private SelectFriendAdapter inviteAdapter;
	private ViewStub viewStubNoData;
	private GroupItem groupItem;
	private WeContact fromContact;
	private InputMethodManager imm;
	private EditText etSearch;
	/**
	 * Holds CHAT_GROUP or CHAT_SINGLE from the "chatType" argument; for any other value neither
	 * groupItem nor fromContact is loaded.
	 */
	private int chatType;
	private String chatId;
	private String appid;
	/**
	 * True only when the "key_is_share" argument is exactly "1".
	 */
	private boolean isShareToFriend;

	private static final int CHAT_GROUP = 1;
	private static final int CHAT_SINGLE = 2;
	/**
	 * Request code used for the search screen; onActivityResult reacts only to this code.
	 */
	protected static final int RC_BTNSERACHBAR = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);

		// Runs in this order because onFillData's click handler relies on the chat info and on the
		// views found by findView.
		initHeader();
		initChatInfo();
		findView();
		onFillData();
	}

	private void initHeader() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader defaultHeader = new DefaultHeader();
		boolean isDefault = defaultHeader.genHeader(getActivity(),getComponent(), getArguments().getString("key_app_id"),viewStub);
		// The title is set only when genHeader reports that the default header was built.
		if(isDefault) {
			defaultHeader.setTitleContent(getString(R.string.txt_title_select_friend));
		}
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_select_friend;
	}

	// 初始化聊天信息
	private void initChatInfo() {
		chatType = getArguments().getInt("chatType");
		chatId = getArguments().getString("chatId");
		appid = getArguments().getString("key_app_id");
		isShareToFriend = "1".equals(getArguments().getString("key_is_share"));
		if (chatType == CHAT_GROUP) {
			groupItem = ChatGroupManager.getInstance(getActivity()).getGroup(chatId);
		} else if (chatType == CHAT_SINGLE) {
			fromContact = WeContactsManager.getInstance(getActivity()).getFriend(chatId);
		}

	}

	private void findView() {
		listView = (IndexableListView) findViewById(R.id.list);
		viewStubNoData = (ViewStub) findViewById(R.id.viewStubNoData);
		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.requestFocus();

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

	}

	private void onFillData() {
		WeContactsManager cm = WeContactsManager.getInstance(getActivity());
		List<WeContact> list = cm.getAll();
		// Clears the expanded flag on every contact in the manager's list before the adapter is
		// built.
		for (WeContact c : list) {
			c.setExpanded(false);
		}
		inviteAdapter = new SelectFriendAdapter(getActivity());
		listView.setAdapter(inviteAdapter);
		listView.setFastScrollEnabled(true);
		listView.setOnScrollListener(new GlidePauseOnScrollListener(this , false, true));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String message = null;
				final WeContact contact = inviteAdapter.getItem(position);
				// In forward mode the prompt names the picked contact and the target group or
				// friend. message stays null when that target was not found.
				if (!isShareToFriend) {
					if (chatType == CHAT_GROUP) {
						if (groupItem != null) {
							message = String.format(getActivity().getString(R.string.txt_sen_card), contact.getChName() + "  ",
									"  " + groupItem.getGroupName());
						}
					} else if (chatType == CHAT_SINGLE) {
						if (fromContact != null) {
							message = String.format(getActivity().getString(R.string.txt_sen_card), contact.getChName() + "  ",
									"  " + fromContact.getChName());
						}
					}
					final DialogSure dialog = new DialogSure(getActivity());
					dialog.setTitleMsg(getString(R.string.txt_prompt));
					dialog.setTipMsg(message);

					String btnOKText = getString(R.string.txt_confirm);
					String btnCancelText = getString(R.string.txt_cancel);
					dialog.setLeftButtonColor(Color.rgb(0, 169, 217));
					dialog.setRightButtonColor(Color.rgb(0, 169, 217));
					dialog.setLeftButton(btnCancelText, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dimissDialog();
						}
					});
					dialog.setRightButton(btnOKText, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							// The picked contact goes back under "result_data", the same key
							// onActivityResult uses for search results.
							intent.putExtra("result_data", contact);
							getActivity().setResult(android.app.Activity.RESULT_OK, intent);
							getActivity().finish();
							dialog.dimissDialog();
						}
					});
				} else {
					// In share mode there is no prompt: the chat opens with the share flag and
					// this screen closes at once.
					Intent shareIntent = new Intent(getActivity(), ChatSingleActivity.class);
					shareIntent.putExtra("key_app_id", appid);
					shareIntent.putExtra("chat_id", StringUtils.parseBareAddress(contact.getBareAddr()));
					shareIntent.putExtra("chat_name", contact.getChName());
					shareIntent.putExtra("key_is_share", "1");
					getActivity().startActivity(shareIntent);
					getActivity().finish();
				}

			}
		});
		etSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before leaving for the separate search screen.
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				getActivity().startActivityForResult(new Intent(getActivity(), BsCardSearchFriendActivity.class), RC_BTNSERACHBAR);
			}
		});
		// With no friends, the no-data stub is inflated once and replaces the list.
		if (inviteAdapter.isEmpty()) {
			TextView tvNoData = (TextView) viewStubNoData.inflate();
			tvNoData.setText(R.string.tip_no_friend);
			tvNoData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relays the contact chosen on the search screen as this screen's own RESULT_OK result,
		// then closes.
		if (resultCode == android.app.Activity.RESULT_OK && requestCode == RC_BTNSERACHBAR) {
			WeContact Result = (WeContact) data.getParcelableExtra("result_data");
			Intent intent = new Intent();
			intent.putExtra("result_data", Result);
			getActivity().setResult(android.app.Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}
}
