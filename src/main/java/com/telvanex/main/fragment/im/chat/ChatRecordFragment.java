/*
 * Shows the stored messages of one conversation, named by the "chat_id" argument, one page at a
 * time, with first, previous, next and last buttons and an action that deletes the whole
 * conversation. initView counts the pages in the database, builds the adapter and loads page 0
 * through initData. The page buttons change mCurrentPage and reload through loadData, and
 * changeBtnState then enables or disables the controls from mCurrentPage, mPageCount and whether
 * the adapter is empty. A receiver registered in onAttach recounts the pages and reloads page 0 on
 * each group or single chat message broadcast, and onDestroy unregisters it. A long press opens a
 * copy and forward dialog, and a forward result is passed on in onActivityResult.
 */
package com.telvanex.main.fragment.im.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.adapter.im.ChatRecordListAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.dialog.DialogCopyAndForward;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.immessage.BaseMessage;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.ChatPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;
import com.telvanex.main.xmppex.ImMessage;

import java.util.List;

/**
 * 聊天记录Fragment
 * 
 * @path com.telvanex.main.fragment.im.chat.ChatRecordFragment.java
 */
public class ChatRecordFragment extends WeWidget implements View.OnLongClickListener {
	/**
	 * Chat type handed to the adapter; initView picks one of these two values by whether the chat
	 * id contains "@".
	 */
	public static final String SINGLE_CHAT_TYPE = "singleChat";
	public static final String GROUP_CHAT_TYPE = "groupChat";

	private TextView tvPage;
	private Button ivFirst, ivPrevious, ivNext, ivLast, ivDelete;
	private LinearLayout llFirst, llPrevious, llNext, llLast, llDelete;
	private ListView lvChatRecord;
	private ChatRecordListAdapter adapter;
	/**
	 * mCurrentPage is the zero-based page index passed to queryPaged, showCurrentPage is the
	 * one-based number shown in tvPage, and mPageCount comes from getPageCount for this chat id.
	 */
	private int mCurrentPage, mPageCount, showCurrentPage;
	private String mChatId;
	private String chatType;
	private ViewStub viewStubNoData;
	private TextView tvNoData;
	private PopupManager pm;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvanex.main.action.GROUP_CHAT_MSG");// 群聊消息
		filter.addAction("com.telvanex.main.action.SINGLE_CHAT_MSG");// 单聊消息

		Utils.registerReceiver(activity, receiver, filter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_chat_record;
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		super.initView(inflater, parent, savedInstanceState);
		initHeader();
		findView();
		String chatid = getArguments().getString("chat_id");
		pm = PopupManager.getInstance(getActivity());
		// An empty or null id finishes the host activity and skips the rest of the setup, so the
		// adapter and click listeners are never set up.
		if (WeUtils.isEmptyOrNull(chatid)) {
			getActivity().finish();
		} else {
			mChatId = chatid;
			// An id with no "@" is treated as a group chat; for example "a@b" is a single chat.
			if (mChatId.indexOf("@") == -1) {
				chatType = GROUP_CHAT_TYPE;
			} else {
				chatType = SINGLE_CHAT_TYPE;
			}
			lvChatRecord = (ListView) findViewById(R.id.lvChatRecord);
			// Counts the pages of rows whose msg_bareid equals this chat id; initData and
			// changeBtnState read this count.
			mPageCount = SQLiteManager.getInstance(getActivity()).getPageCount(ImMessageDao.class, "msg_bareid=?", new String[] { chatid });
			adapter = new ChatRecordListAdapter(getActivity(), MainService.getService(), chatType, getComponent(), getArguments());
			initData();
			if (adapter.getCount() > 0) {
				// Passing the item count as the position moves the list to its last row.
				lvChatRecord.setSelection(adapter.getCount());
			}
			registerListener();
		}
	}

	private void initHeader() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader defaultHeader = new DefaultHeader();
		// genHeader returns true only when it builds the default header, and only then is the
		// title text set.
		boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
		if (isDefault) {
			defaultHeader.setTitleContent(getString(R.string.txt_chat_record));
		}
	}

	/**
	 * 绑定视图
	 * 
	 */
	private void findView() {
		tvPage = (TextView) findViewById(R.id.tvPage);
		ivFirst = (Button) findViewById(R.id.ivFirst);
		ivPrevious = (Button) findViewById(R.id.ivPrevious);
		ivNext = (Button) findViewById(R.id.ivNext);
		ivLast = (Button) findViewById(R.id.ivLast);
		ivDelete = (Button) findViewById(R.id.ivDelete);
		llFirst = (LinearLayout) findViewById(R.id.llFirst);
		llPrevious = (LinearLayout) findViewById(R.id.llPrevious);
		llNext = (LinearLayout) findViewById(R.id.llNext);
		llLast = (LinearLayout) findViewById(R.id.llLast);
		llDelete = (LinearLayout) findViewById(R.id.llDelete);

		viewStubNoData = (ViewStub) findViewById(R.id.viewStubNoData);
	}

	/**
	 * 注册监听器
	 * 
	 */
	private void registerListener() {
		// Each control is registered both as its LinearLayout and as its Button, so a tap on
		// either one reaches the same case in onClick.
		setOnClickListener(llFirst);
		setOnClickListener(ivFirst);
		setOnClickListener(llPrevious);
		setOnClickListener(ivPrevious);
		setOnClickListener(llNext);
		setOnClickListener(ivNext);
		setOnClickListener(llLast);
		setOnClickListener(ivLast);
		setOnClickListener(llDelete);
		setOnClickListener(ivDelete);
	}

	/**
	 * 处理控件点击事件
	 * 
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.llFirst:
		case R.id.ivFirst:
			btnFirst(v);
			break;

		case R.id.llPrevious:
		case R.id.ivPrevious:
			btnPrevious(v);
			break;

		case R.id.llNext:
		case R.id.ivNext:
			btnNext(v);
			break;

		case R.id.llLast:
		case R.id.ivLast:
			btnLast(v);
			break;
		case R.id.llDelete:
		case R.id.ivDelete:
			btnDelete(v);
			break;

		}
	}

	/**
	 * 初始化聊天数据
	 */
	private void initData() {
		mCurrentPage = 0;// 当前页等于0
		adapter.clear();
		// Always loads page 0 and replaces whatever the adapter held before.
		adapter.addAll(ImMessageDao.queryPaged(SQLiteManager.getInstance(getActivity()), mCurrentPage, mChatId, 1));
		adapter.refrenshBaseMessages();
		lvChatRecord.setAdapter(adapter);
		adapter.setLongClickListener(this);
		showCurrentPage = mCurrentPage + 1;
		// With no pages the label reads "0/0"; otherwise it reads "1/N", for example "1/3" for
		// three pages.
		tvPage.setText((mPageCount == 0 ? mCurrentPage : showCurrentPage) + "/" + mPageCount);
		changeBtnState();
	}

	/**
	 * 追加下一页数据到列表前面
	 */
	public void onRefresh() {
		// Prepends the next page only while one remains. For example, with 3 pages and
		// mCurrentPage 1, page 2 is added and the label becomes "3/3"; a further call does
		// nothing.
		if (mCurrentPage < mPageCount - 1) {
			mCurrentPage++;
			showCurrentPage = mCurrentPage + 1;
			List<ImMessage> list = ImMessageDao.queryPaged(SQLiteManager
					.getInstance(getActivity()), mCurrentPage, mChatId, 1);
			adapter.addAll(0, list);
			adapter.notifyDataSetChanged();
			// After list.size() rows are inserted above, this position is the row that was first
			// before, so the view stays on it.
			lvChatRecord.setSelection(list.size());
			changeBtnState();
			tvPage.setText(showCurrentPage + "/" + mPageCount);
		}
	}

	/**
	 * 停止播放语音消息
	 */
	@Override
	public void onPause() {
		// Stops any voice playback before the fragment pauses.
		MediaWrap.getMediaWrapInstance().stopPlay();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.telvanex.main.action.GROUP_CHAT_MSG".equals(action) || "com.telvanex.main.action.SINGLE_CHAT_MSG".equals(action)) {

				// A new message can add a page, so the count is read again before initData resets
				// the view to page 0.
				mPageCount = SQLiteManager.getInstance(getActivity()).getPageCount(ImMessageDao.class, "msg_bareid=?", new String[] { mChatId });
				initData();
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The dialog's forwarding runs only for its own request code and an OK result.
		if (requestCode == DialogCopyAndForward.RC_FORWARD && resultCode == Activity.RESULT_OK) {
			DialogCopyAndForward.forwardTo(getActivity(), data);
		}
	}

	/**
	 * 长按消息复制、转发消息功能
	 */
	@Override
	public boolean onLongClick(View v) {

		// The message comes from the row's tag. A view without a tag opens no dialog, but the
		// press is still consumed by returning true.
		BaseMessage baseMessage = (BaseMessage) v.getTag();
		if (baseMessage != null) {
			DialogCopyAndForward dialogCopy = new DialogCopyAndForward(getActivity(), baseMessage, getString(R.string.txt_prompt));
			AlertDialog dialog = dialogCopy.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		return true;
	}

	/**
	 * 根据页码改变页码按钮状态
	 * 
	 */
	private void changeBtnState() {
		// Resets to the list view first; the empty branch below switches back to the no-data text
		// when needed.
		if (tvNoData != null) {
			tvNoData.setVisibility(View.GONE);
		}
		lvChatRecord.setVisibility(View.VISIBLE);

		// With no rows or no pages, every button, delete included, is disabled and the page label
		// is hidden.
		if (adapter.isEmpty() || mPageCount == 0) {// 当前页无数据
			// 屏蔽按钮
			tvPage.setVisibility(View.INVISIBLE);
			ivFirst.setEnabled(false);
			ivPrevious.setEnabled(false);
			ivNext.setEnabled(false);
			ivLast.setEnabled(false);
			ivDelete.setEnabled(false);
			llFirst.setEnabled(false);
			llPrevious.setEnabled(false);
			llNext.setEnabled(false);
			llLast.setEnabled(false);
			llDelete.setEnabled(false);

			// 设置提示界面
			if (tvNoData == null) {
				// The stub is inflated only once; after that tvNoData is non-null and is reused.
				tvNoData = (TextView) viewStubNoData.inflate();
			}
			tvNoData.setText(R.string.tip_no_chat_record);
			tvNoData.setVisibility(View.VISIBLE);
			lvChatRecord.setVisibility(View.GONE);

		} else {// 当前页有数据
			// A single page has nowhere to move to, so only delete stays enabled.
			if (mPageCount == 1) {
				tvPage.setVisibility(View.VISIBLE);
				// 屏蔽按钮
				ivFirst.setEnabled(false);
				ivPrevious.setEnabled(false);
				ivNext.setEnabled(false);
				ivLast.setEnabled(false);
				ivDelete.setEnabled(true);
				llFirst.setEnabled(false);
				llPrevious.setEnabled(false);
				llNext.setEnabled(false);
				llLast.setEnabled(false);
				llDelete.setEnabled(true);

			} else if (mPageCount > 1) {
				// On the first page only forward moves are allowed; on the last page only backward
				// moves; on a middle page every move is enabled.
				if (mCurrentPage == 0) {
					ivFirst.setEnabled(false);
					ivPrevious.setEnabled(false);
					ivNext.setEnabled(true);
					ivLast.setEnabled(true);
					llFirst.setEnabled(false);
					llPrevious.setEnabled(false);
					llNext.setEnabled(true);
					llLast.setEnabled(true);

				} else if (mCurrentPage == mPageCount - 1) {
					ivFirst.setEnabled(true);
					ivPrevious.setEnabled(true);
					ivNext.setEnabled(false);
					ivLast.setEnabled(false);
					llFirst.setEnabled(true);
					llPrevious.setEnabled(true);
					llNext.setEnabled(false);
					llLast.setEnabled(false);

				} else {
					ivFirst.setEnabled(true);
					ivPrevious.setEnabled(true);
					ivNext.setEnabled(true);
					ivLast.setEnabled(true);
					llFirst.setEnabled(true);
					llPrevious.setEnabled(true);
					llNext.setEnabled(true);
					llLast.setEnabled(true);

				}
			}
		}
	}

	public void btnFirst(View v) {
		mCurrentPage = 0;// 跳转到首页
		loadData();
	}

	public void btnPrevious(View v) {
		// No bounds check here; this relies on changeBtnState disabling previous at page 0 and
		// next at the last page.
		mCurrentPage--;
		loadData();
	}

	public void btnNext(View v) {
		mCurrentPage++;
		loadData();
	}

	public void btnLast(View v) {
		// The last page index is one less than the count; for example, 4 pages gives index 3.
		mCurrentPage = mPageCount - 1;// 跳转到最后一页
		loadData();
	}

	/**
	 * 删除功能
	 * 
	 * @param v
	 */
	public void btnDelete(View v) {
		// Asks for confirmation first; the left button only dismisses, and the right button does
		// the deletion.
		final DialogSure dialog = new DialogSure(getActivity());

		dialog.setTipMsg(getString(R.string.txt_clear_chat_record_tips));
		dialog.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dimissDialog();
			}
		});
		dialog.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dimissDialog();

				// The list is emptied before the rows are deleted from the database, and
				// CHATRECORD_DELETE is then broadcast. mPageCount is left as it was, but the empty
				// adapter alone sends changeBtnState into its no-data branch.
				adapter.clear();
				adapter.notifyDataSetChanged();
				SQLiteManager.getInstance(getActivity()).delete(ImMessageDao.class, "msg_bareid=?", new String[] { mChatId });
				getActivity().sendBroadcast(new Intent("com.telvanex.main.action.CHATRECORD_DELETE"));// 广播通知聊天记录已删除

				// 清空消息中心信息
				PopupManager pm = PopupManager.getInstance(WeApp.get());
				// The message center entry is looked up first as a single chat popup and then as a
				// group chat popup. If one is found, its content text is cleared, listeners are
				// notified and it is saved.
				Popup p = pm.findPopup(mChatId, Popup.getType(ChatPopup.class));
				if (p == null) {
					p = pm.findPopup(mChatId, Popup.getType(ChatGroupPopup.class));
				}
				if (p != null) {
					p.setContentText("");
					pm.notifyDataSetChanged();
					SQLiteManager.getInstance(getActivity()).save(PopupDao.class, p);
				}

				changeBtnState();// 由于已删除聊天记录所以将改变页码按钮状态
			}
		});
	}

	private void loadData() {
		adapter.clear();
		// Unlike onRefresh, this replaces the list with exactly one page, and the label is written
		// after changeBtnState has set the button states.
		List<ImMessage> list = ImMessageDao.queryPaged(SQLiteManager.getInstance(getActivity()), mCurrentPage, mChatId, 1);
		adapter.addAll(list);
		adapter.notifyDataSetChanged();
		lvChatRecord.setSelection(list.size());
		changeBtnState();
		showCurrentPage = mCurrentPage + 1;
		tvPage.setText(showCurrentPage + "/" + mPageCount);
	}
}
