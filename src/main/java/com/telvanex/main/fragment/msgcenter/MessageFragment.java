/*
 * Shows a scrolling list of stored business messages of one type, system or operation, picked by
 * the "type" argument, and keeps it current. initView reads the first database page, wires the
 * list and registers a receiver that puts newly arrived messages of the same type at the top.
 * onLoadMore appends later pages. Button taps in rows either open a conversation or post the
 * button's link once and record an operation flag. The header's clear action deletes that type's
 * buttons, messages and badge, then closes the activity. mQueryType, set once in initView, is read
 * by every one of these paths.
 */
package com.telvanex.main.fragment.msgcenter;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.activity.sns.WexinConvDetailActivity;
import com.telvanex.main.adapter.msgcenter.SysMessageAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.msgcenter.BusinessButtonDao;
import com.telvanex.main.data.dao.msgcenter.BusinessMessageDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.WeBusinessPopup;
import com.telvanex.main.model.popup.WeMessagePopup;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.widget.swipe.util.Attributes;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own list listener: onRefresh does nothing because pull refresh is turned off, and
 * onLoadMore pages through the database.
 */
public class MessageFragment extends WeWidget implements ContentListView.IXListViewListener {

	/**
	 * Values of the "type" argument; when the argument is missing, initView falls back to
	 * TYPE_WINDOW_SYSMESSAGE.
	 */
	public static final int TYPE_WINDOW_SYSMESSAGE = 0;
	public static final int TYPE_WINDOW_OPERMESSAGE = 1;

	/**
	 * Pop-up view and window built in initView from their own layout; onDestroy dismisses the
	 * window if it is still showing.
	 */
	private LinearLayout mLinearLayoutButton;
	private PopupWindow mPopupButton;
	
	private ContentListView lvContent;
	private SysMessageAdapter mSysMessageAdapter;
	private TextView txtTitle;
	private PopupManager pm;
	/**
	 * Either "system-message" or "opera_message"; it is the type column value in every query,
	 * delete and receiver check.
	 */
	private String mQueryType;
	/**
	 * Zero-based index of the last page loaded; it starts at 0, so initView reads the first page.
	 */
	private int mCurrentPage;
	/**
	 * Page count for mQueryType, read once in initView; rows stored later do not raise it.
	 */
	private int mPageCount;

	/**
	 * Both actions handle a message the same way. A null extra or a message of another type is
	 * dropped. Otherwise the message goes to the top of the list, matching the msg_date desc
	 * order, and its row gets flag 1.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.telvanex.main.ACTION_MSGTO_HOME".equals(action)) {
				// Only CMD_SNS_TO_HOME_MSGNUM carries a message here. Other values, and a missing
				// extra (-1), are ignored.
				if (intent.getIntExtra("cmd", -1) == Actions.CMD_SNS_TO_HOME_MSGNUM) {
					// The extra key here is the class's full name, but the other action reads the
					// literal "BussinessMessage".
					final BusinessMessage bm = intent.getParcelableExtra(BusinessMessage.class.getName());
					if (bm != null && mQueryType.equals(bm.getType())) {
						mSysMessageAdapter.add(0, bm);
						mSysMessageAdapter.notifyDataSetChanged();

						// Only the row whose guid equals the message id is updated; if no such row
						// is stored, nothing changes.
						ContentValues values = new ContentValues();
						values.put("flag", 1);
						SQLiteManager.getInstance(getActivity()).update(BusinessMessageDao.class,
								values, "guid=?", new String[] { String.valueOf(bm.getId()) });
					}
				}
			} else if ("com.telvanex.main.action.SYSTEM_MESSAGE".equals(action)) {
				final BusinessMessage bm = intent.getParcelableExtra("BussinessMessage");
				if (bm != null && mQueryType.equals(bm.getType())) {
					mSysMessageAdapter.add(0, bm);
					mSysMessageAdapter.notifyDataSetChanged();
					ContentValues values = new ContentValues();
					values.put("flag", 1);
					SQLiteManager.getInstance(getActivity()).update(BusinessMessageDao.class,
							values, "guid=?", new String[] { String.valueOf(bm.getId()) });
				}
			}
		}
	}; // 消息接收

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		// initHeader must run before the title is set, because txtTitle is assigned only there,
		// when the default header is built.
		initHeader();
		lvContent = (ContentListView) findViewById(R.id.lvContent);

		// TYPE_WINDOW_SYSMESSAGE selects system messages and any other value selects operation
		// messages. The title and mQueryType must follow the same rule.
		int type = getArguments().getInt("type", TYPE_WINDOW_SYSMESSAGE);
		txtTitle.setText(type == TYPE_WINDOW_SYSMESSAGE ? getString(R.string.txt_msg) : getString(R.string.txt_bms));
		mQueryType = type == TYPE_WINDOW_SYSMESSAGE ? "system-message"

		: "opera_message";
		SQLiteManager sqm = SQLiteManager.getInstance(getActivity());
		pm = PopupManager.getInstance(getActivity());

		mSysMessageAdapter = new SysMessageAdapter(getActivity(), mOnClickListener);
		mSysMessageAdapter.setMode(Attributes.Mode.Single);
		// The page count and each page share the where clause "type=?", so onLoadMore's bound
		// covers the same rows it reads.
		mPageCount = sqm.getPageCount(BusinessMessageDao.class, "type=?",
				new String[] { mQueryType });
		mSysMessageAdapter.addAll((List) sqm.queryPaged(BusinessMessageDao.class,
				mCurrentPage, "type=?", "order by msg_date desc limit ?,?", new String[] { mQueryType }));
		lvContent.setAdapter(mSysMessageAdapter);
		lvContent.setPullRefreshEnable(false);
		lvContent.setXListViewListener(this);
		// Load-more is offered only when the first page holds at least 15 rows. For example, 9
		// stored messages give 9 rows and no load footer.
		if (mSysMessageAdapter.getCount() >= 15) {
			lvContent.setPullLoadEnable(true);
		} else {
			lvContent.setPullLoadEnable(false);
		}
		// Single mode plus these two listeners keep swiped rows closed whenever the user taps a
		// row or the list scrolls.
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSysMessageAdapter.closeAllItems();
			}
		});

		lvContent.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mSysMessageAdapter.closeAllItems();
			}
		});

		mLinearLayoutButton = (LinearLayout) View.inflate(getActivity(), R.layout.activity_sys_message_pupbutton, null);
		mPopupButton = new PopupWindow(mLinearLayoutButton,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		mPopupButton.setFocusable(true);
		// The background drawable is set together with focus and outside touch so that a touch
		// outside the pop-up window, or the back key, closes it.
		mPopupButton.setBackgroundDrawable(new BitmapDrawable());

		mPopupButton.setOutsideTouchable(true);
		mLinearLayoutButton.setFocusableInTouchMode(true);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telvanex.main.ACTION_MSGTO_HOME");
		filter.addAction("com.telvanex.main.action.SYSTEM_MESSAGE");
		// Only this app's broadcasts reach the receiver.
		Utils.registerReceiver(getActivity(), mReceiver, filter);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_notice_list;
	}

	/**
	 * genHeader inflates the title bar into the stub and returns true for the default header. Only
	 * then are the title and the clear menu wired.
	 */
	private void initHeader() {
		ViewStub vsTitlebar = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader head = new DefaultHeader();
		boolean isDefault = head.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), vsTitlebar);
		if (isDefault) {
			txtTitle = head.getTitle();
			head.getTxtMenu().setVisibility(View.VISIBLE);
			head.setTxtMenuContent(getString(R.string.txt_clear));
			head.getTxtMenu().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String title = null;
					if ("system-message".equals(mQueryType)) {
						title = getString(R.string.clear_system_msg);
					} else if ("opera_message".equals(mQueryType)) {
						title = getString(R.string.clear_business_msg);
					}
					final DialogSure dialog = new DialogSure(getActivity());
					dialog.setTipMsg(title);
					dialog.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dimissDialog();
						}
					});
					dialog.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The list is emptied first so the screen shows nothing while the
							// badge and rows are deleted. The activity is then finished.
							dialog.dimissDialog();
							mSysMessageAdapter.clear();
							mSysMessageAdapter.notifyDataSetChanged();
							// 清除消息气泡
							Popup pop = null;
							if ("system-message".equals(mQueryType)) {
								pop = pm.findPopup(WeMessagePopup.MSG_ID, Popup.getType(WeMessagePopup.class));
							} else if ("opera_message".equals(mQueryType)) {
								pop = pm.findPopup(WeBusinessPopup.BUS_ID, Popup.getType(WeBusinessPopup.class));
							}
							if (pop != null)
								pm.delPopup(pop);
							
							// The buttons go first, while their messages still name this type.
							SQLiteManager.getInstance(getActivity()).delete(BusinessButtonDao.class, "msg_id in (select guid from "
									+ BusinessMessageDao.TABLE_NAME + " where type=?)", new String[] { mQueryType });
							SQLiteManager.getInstance(getActivity()).delete(BusinessMessageDao.class, "type=?", new String[] { mQueryType });
							getActivity().finish();
						}
					});
				}
			});
		}
	}

	/**
	 * Filters for both badges are added whichever type is shown. onPause, onStop and onDestroy
	 * each remove them, so every way out of the resumed state drops them.
	 */
	@Override
	public void onResume() {
		pm.addFilter(new Popup(WeMessagePopup.MSG_ID, Popup.getType(WeMessagePopup.class)));
		pm.addFilter(new Popup(WeBusinessPopup.BUS_ID, Popup.getType(WeBusinessPopup.class)));
		super.onResume();
	}

	@Override
	public void onPause() {
		pm.removeFilter(new Popup(WeMessagePopup.MSG_ID, Popup.getType(WeMessagePopup.class)));
		pm.removeFilter(new Popup(WeBusinessPopup.BUS_ID, Popup.getType(WeBusinessPopup.class)));
		super.onPause();
	}

	@Override
	public void onStop() {
		pm.removeFilter(new Popup(WeMessagePopup.MSG_ID, Popup.getType(WeMessagePopup.class)));
		pm.removeFilter(new Popup(WeBusinessPopup.BUS_ID, Popup.getType(WeBusinessPopup.class)));
		super.onStop();
	}

	@Override
	public void onDestroy() {
		pm.removeFilter(new Popup(WeMessagePopup.MSG_ID, Popup.getType(WeMessagePopup.class)));
		pm.removeFilter(new Popup(WeBusinessPopup.BUS_ID, Popup.getType(WeBusinessPopup.class)));
		if (mPopupButton != null && mPopupButton.isShowing()) {
			mPopupButton.dismiss();
		}

		// Resets the badge count for the shown type to zero, notifies the manager's listeners and
		// saves the badge through PopupDao so the zero persists.
		Popup pop;
		if (mQueryType == "system-message") {
			pop = pm.findPopup(WeMessagePopup.MSG_ID, Popup.getType(WeMessagePopup.class));
		} else {
			pop = pm.findPopup(WeBusinessPopup.BUS_ID, Popup.getType(WeBusinessPopup.class));
		}
		if (pop != null) {
			pop.setNum(0);
			pm.notifyDataSetChanged();
			SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
		}

		getActivity().unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Handles taps on row buttons. The message comes from the view tag, and the pressed button is
	 * found by matching its label against the message's buttons.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			String link = null;
			String url = null;
			final SQLiteManager sqm = SQLiteManager.getInstance(getActivity());
			final BusinessMessage bm = (BusinessMessage) v.getTag();
			Button bt_button = ((Button) v);
			String tmp_link = (String) bt_button.getText();
			if (v.getTag() != null) {
				List<BusinessMessage.Button> buttons = bm.getAllButtons();
				String linkTo;
				// If several buttons share a label, the last match wins. The url appends
				// code=value, joined with "&" when the link has a "?" after its first character
				// and with "?" otherwise. For example, link a/b?x=1 with code op and value 2 gives
				// a/b?x=1&op=2.
				for (BusinessMessage.Button bt : buttons) {
					if (bt.getText().equals(tmp_link)) {
						link = (linkTo = bt.getLink());
						url = linkTo + (linkTo.indexOf("?") > 0 ? "&" : "?") + bt.getCode() + "=" + bt.getButtonValue();

					}
				}

				// When no matching button supplies a link, the message's own link is used as is,
				// with nothing appended.
				if (WeUtils.isEmptyOrNull(link)) {
					link = bm.getLink();
					url = link;
				}

				if ("trend-reply".equals(bm.getCaption())||"atme".equals(bm.getCaption())) { // 动态消息进入聊天界面
					Intent intent = new Intent(getActivity(), WexinConvDetailActivity.class);
					SnsManager.getInstance(getActivity()).put("key_conv_or_conv_id", bm.getConvId());
					startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));

					// Flag "2" is set on both the object and the stored row, so the list and the
					// database agree.
					bm.setOperationFlag("2");
					ContentValues values = new ContentValues();
					values.put("operation_flag", "2");
					sqm.update(BusinessMessageDao.class, values, "guid=?",
							new String[] { String.valueOf(bm.getId()) });
				} else {
					// Only flag "0" sends the request. "1" is written only after a success, so a
					// failed post leaves "0" and a later tap retries it.
					if (bm.getOperationFlag().equals("0")) {
						IHttpResponse response = new IHttpResponse() {
							@Override
							public void onHttpStart() {
							}

							@Override
							public void onHttpSuccess(final JSONObject response) {
								// getString needs the fragment attached, and the response may
								// arrive after it has left. The database update still runs in that
								// case.
								if (isAdded()) {
									MainService.toast(getString(R.string.txt_operation_completed));
								}
								bm.setOperationFlag("1");
								ContentValues values = new ContentValues();
								values.put("operation_flag", "1");
								sqm.update(BusinessMessageDao.class, values, "guid=?", new String[]{String.valueOf(bm.getId())});
							}

							@Override
							public void onHttpFailure(final JSONObject response) {
								if (isAdded()) {
									MainService.toast(getString(R.string.txt_operation_failed));
								}
							}

							@Override
							public void onHttpFinish() {
							}
						};
						// The post goes to url, which already carries the chosen button's code and
						// value when one matched.
						RestClientHelper.post(new DsParam.Factory().create(), url, response);
					} else { // 已操作过的仅提示
						if (isAdded()) MainService.toast(getString(R.string.txt_you_have_to_operate));
						return;
					}

				}
			}
		}
	};

	/**
	 * Left empty because initView disables pull refresh.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Pages are zero-based. With mPageCount 3, two calls load pages 1 and 2, and a third shows
		// the no-new-data toast.
		if (mCurrentPage < mPageCount - 1) {
			mCurrentPage++;
			mSysMessageAdapter.addAll((List) SQLiteManager.getInstance(getActivity()).queryPaged(
					BusinessMessageDao.class, mCurrentPage, "type=?", "order by msg_date desc limit ?,?",
					new String[] { mQueryType }));
			mSysMessageAdapter.notifyDataSetChanged();
			// The refresh time shown on the list is set only when a page was actually added.
			lvContent.setRefreshTime(WeUtils.getStringDateTime(new Date()));
		} else {
			MainService.toast(getString(R.string.txt_not_new_data));
		}
		// Runs in both branches so the footer always leaves its loading state.
		lvContent.stopLoadMore();
	}
}
