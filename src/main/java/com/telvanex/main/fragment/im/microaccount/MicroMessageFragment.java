/*
 * Shows the chat window for one micro account named by the "chat_id" argument: it pages stored
 * messages out of SQLite into a list, sends typed text as XMPP chat messages, and builds a bottom
 * menu from menu packets the server pushes. All wiring happens in initView, and only when chat_id
 * is non-empty: it looks up the account, registers a broadcast receiver and a packet listener,
 * starts a background account refresh that ends by sending a disco info request, and posts an HTTP
 * message request. The packet listener and the broadcast receiver then add messages to the
 * adapter, switch the bottom bars and update the menu table, and the packet listener does its view
 * work through runOnUiThread. mMicroAccount is shared by all these paths; initView sets it first
 * and the background refresh may replace it later. onDestroy resets the popup unread count and
 * removes both listeners.
 */
package com.telvanex.main.fragment.im.microaccount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.PacketListenerManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.ClientAction;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.InputboxState;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyClickMenuItem;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyMenu;
import com.telvanex.core.xmpp.extension.microapp.bizproxy.WeBizProxyMenuItem;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.viewflow.CircleFlowIndicator;
import com.telvanex.framework.widget.viewflow.ViewFlow;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.BarCodeScannerActivity;
import com.telvanex.main.activity.im.microaccount.MicroAccountDetailActivity;
import com.telvanex.main.adapter.MenuVFAdapter;
import com.telvanex.main.adapter.macroaccount.MicroMessageAdapter;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.MenuUtils;
import com.telvanex.main.common.DSRPHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.data.dao.im.MicroAccountMenuDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.listener.LoadDataCallback;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.MenuInfo;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.model.popup.FafaMsgPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DiscoverInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class MicroMessageFragment extends WeWidget implements ContentListView.IXListViewListener, AbsListView.OnScrollListener {
	/**
	 * Argument key read in initView for the window mode; when it is absent the mode is
	 * MODEL_NORMAL.
	 */
	public static final String KEY_WINDOW_MODEL = "key_window_model";//微账户消息子窗口显示模式
	public static final int MODEL_NORMAL = 0;//普通模式,用于微账户消息正常模式
	/**
	 * In this mode initView hides the top button and both bottom bars, and refreshMicroAccount
	 * skips the menu discovery request.
	 */
	public static final int MODEL_SHOW_RECORD = 1;//历史消息记录模式
	
	private InputMethodManager inputMethodManager;
	private ContentListView lvMessage;
	private TextView lblTitle;
	private WeIconfont btnTop;
	private Button unreadMsg;
	private LinearLayout llBottomMenu;
	private LinearLayout llInput;
	private Button ivMenuList;
	private EditText etInputBox;
	private Button btnSend;
	private LinearLayout llMenu;
	private PopupWindow popMenu;
	private MicroMessageAdapter mMicroMessageAdapter;
	private MicroAccount mMicroAccount;
	/**
	 * Decides which detail type the top button passes: true sends TYPE_FOLLOW_CANCEL, false sends
	 * TYPE_FOLLOW.
	 */
	private boolean isAtten = true;
	/**
	 * Set to true when a menu packet with items arrives; btnInputClick switches from the menu bar
	 * to the input bar only when it is set.
	 */
	private boolean mHasMenu;
	/**
	 * Null until the first up-arrow press inflates menuStub, so every other user of this field
	 * null-checks it first.
	 */
	private View menuView;
	private ViewStub menuStub;
	private ViewFlow menuVF;
	private MenuVFAdapter menuVFAdapter;
	private CircleFlowIndicator indicator;
	/**
	 * Zero-based index of the oldest page loaded so far; it starts at 0 and onRefresh raises it by
	 * one per pull.
	 */
	private int mCurrentPage;
	/**
	 * Number of stored pages for this chat, counted once in initView; it is not recounted when new
	 * messages arrive.
	 */
	private int mPageCount;
	private int mWindowModel;
	private String mChatId;
	/**
	 * Count shown on the unreadMsg button; btnUnreadMsgClick resets it, and so does an arrival
	 * while the list is not in transcript mode 0.
	 */
	private int unReadNewMsg = 0;
	/**
	 * Request code for the scanner; onActivityResult only reacts to this value.
	 */
	public static final int ACT_REQUEST_CODE = 10;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_micro_message;
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The header and the view lookups must run before anything below touches lblTitle, btnTop
		// or the list. With an empty chat_id the views still exist, but no listener is registered
		// and mMicroMessageAdapter stays null.
		super.initView(inflater, container, savedInstanceState);
		initHeader();
		findView();
		registerListener();
		// Created here so btnUpArrow can attach it when the menu stub is inflated.
		menuVFAdapter = new MenuVFAdapter(getActivity(), MenuUtils.getMircoMenus());
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mChatId = getArguments().getString("chat_id");
		if(!WeUtils.isEmptyOrNull(mChatId)) {
			mWindowModel = getArguments().getInt(KEY_WINDOW_MODEL, MODEL_NORMAL);
			SQLiteManager sqm = SQLiteManager.getInstance(getActivity());
			// Matches the chat id against both the bareid and account columns, so either form
			// finds the row; the result is null when no row matches.
			mMicroAccount = (MicroAccount) sqm.querySingle(MicroAccountDao.class, "bareid=? or account=?", new String[] { mChatId, mChatId });
			if(mMicroAccount != null) {
				if(lblTitle != null)
					lblTitle.setText(mMicroAccount.getActName());
			}else if(btnTop != null){
				btnTop.setVisibility(View.GONE);//查询不到微账户时隐藏顶部按钮
			}
			if(mWindowModel == MODEL_SHOW_RECORD) {//如果是历史消息记录模式，隐藏顶部按钮和所有输入模式
				if(btnTop != null)
					btnTop.setVisibility(View.GONE);
				llBottomMenu.setVisibility(View.GONE);
				llInput.setVisibility(View.GONE);
			}
			// Pull-to-refresh is enabled only when at least one stored page exists.
			mPageCount = sqm.getPageCount(ImMessageDao.class, "msg_bareid=?", new String[] { mChatId });
			if (mPageCount == 0) {
				lvMessage.setPullRefreshEnable(false);
			} else {
				lvMessage.setPullRefreshEnable(true);
			}
			lvMessage.setXListViewListener(this);
			// Loading at the bottom stays off; onLoadMore is empty.
			lvMessage.setPullLoadEnable(false);
			lvMessage.setHandler(new Handler());
			lvMessage.setOnScrollListener(this);
			// Touching the input box hides the more-menu; returning false lets the EditText still
			// handle the touch itself (focus, cursor, keyboard).
			etInputBox.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {//点击到输入框上，则菜单点击消失
					if (menuView != null) {
						menuView.setVisibility(View.GONE);
					}
					return false;
				}
			});
			// Swaps the menu button for the send button while the box holds any text, and swaps
			// them back when it is emptied.
			etInputBox.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (s.length() > 0) {
						ivMenuList.setVisibility(View.GONE);
						btnSend.setVisibility(View.VISIBLE);
					} else {
						ivMenuList.setVisibility(View.VISIBLE);
						btnSend.setVisibility(View.GONE);
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				public void afterTextChanged(Editable s) {}
			});
			//加载广播事件
            IntentFilter filter = new IntentFilter("com.telvanex.main.action.NEW_FAFAMSG");
            filter.addAction("com.telvanex.main.action.REFRESH_MICR_MSG");
            filter.addAction("com.telvanex.main.action.MSG_REVOKE");
            // The receiver is registered only inside this non-empty chat_id branch, which matches
            // the guarded unregister in onDestroy.
            Utils.registerReceiver(getActivity(), mReceiver, filter);
            // Receives every Message packet; processPacket does the filtering by sender. onDestroy
            // removes it.
            PacketListenerManager.getInstance().addPacketListener(mPacketListener,new PacketTypeFilter(Message.class));
			// Runs on a pooled thread and may replace mMicroAccount after this method returns.
			refreshMicroAccount();//检查更新微账户数据
			mMicroMessageAdapter = new MicroMessageAdapter(getActivity(), MainService.getService(), getComponent(), getArguments());
			// Page 0 is loaded first; onRefresh prepends the higher pages above it, so higher page
			// numbers are treated as older messages.
			mMicroMessageAdapter.addAll(ImMessageDao.queryPaged(SQLiteManager.getInstance(getActivity()), mCurrentPage, mChatId, 0));
			lvMessage.setAdapter(mMicroMessageAdapter);
			if (mMicroMessageAdapter.getCount() > 0) {
				// Selecting position count scrolls to the last message.
				lvMessage.setSelection(mMicroMessageAdapter.getCount());
			}
			//拉取一次微账户消息
			if(mMicroAccount != null)
				getMicroMsg(mMicroAccount.getAccount());
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.unreadMsg:
				btnUnreadMsgClick(v);
				break;
			case R.id.rlTalk:
			case R.id.ivMenuList:
				btnMenuClick(v);
				break;
			case R.id.btnSend:
				btnSendClick(v);
				break;
			case R.id.ivInput:
				btnInputClick(v);
				break;
			case R.id.ivArrow:
				btnUpArrow(v);
				break;
		}
	}
	
	/**
	 * Every view registered here needs a matching case in onClick, or its clicks are ignored.
	 */
	private void registerListener() {
		setOnClickListener(unreadMsg);
		setOnClickListener(R.id.ivInput);
		setOnClickListener(R.id.ivArrow);
		setOnClickListener(R.id.rlTalk);
		setOnClickListener(ivMenuList);
		setOnClickListener(btnSend);
	}
	
	private void initHeader() {
		ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader defaultHeader = new DefaultHeader();
		// genHeader reports whether the default header was built. Only then are lblTitle and
		// btnTop assigned; otherwise they stay null, which is why later code checks them before
		// use.
		boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
		if (isDefault) {
			lblTitle = defaultHeader.getTitle();
			btnTop = defaultHeader.getIconFontMenu();
			btnTop.setVisibility(View.VISIBLE);
			btnTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MicroAccountDetailActivity.class);
					// Passes mMicroAccount as it is at click time, so this picks up the refreshed
					// account if refreshMicroAccount has replaced it.
					intent.putExtra(MicroAccount.class.getName(), mMicroAccount);
					if(isAtten) {
						intent.putExtra("key_type", MicroAccountDetailFragment.TYPE_FOLLOW_CANCEL);
					}else{
						intent.putExtra("key_type", MicroAccountDetailFragment.TYPE_FOLLOW);
					}
					startActivity(WeUtils.setAppId(intent,getComponent(),getArguments()));
				}
			});
		}
	}
	
	private void findView() {
		lvMessage = (ContentListView) findViewById(R.id.lvMessage);
		unreadMsg = (Button) findViewById(R.id.unreadMsg);
		llBottomMenu = (LinearLayout) findViewById(R.id.llBottomMenu);
		llInput = (LinearLayout) findViewById(R.id.llInput);
		ivMenuList = (Button) findViewById(R.id.ivMenuList);
		etInputBox = (EditText) findViewById(R.id.etInputBox);
		btnSend = (Button) findViewById(R.id.btnSend);
		menuStub = (ViewStub) findViewById(R.id.chatMoreStub);
		llMenu = (LinearLayout) findViewById(R.id.llMenu);
	}
	
	public void btnUpArrow(View v) {//按上箭头按钮后，如果menuView为空或者已隐藏，则显示菜单。如果菜单已经存在可见则隐藏菜单。
		// Toggles the more-menu panel. The first press inflates the stub and wires the adapter,
		// once, because a ViewStub can only be inflated once; later presses just flip visibility.
		if (menuView == null || (menuView != null && menuView.getVisibility() == View.GONE)) {
			if (menuView == null) {
				menuView = menuStub.inflate();
				menuVF = (ViewFlow) menuView.findViewById(R.id.menuVF);
				indicator = (CircleFlowIndicator) menuView.findViewById(R.id.indicator);
				menuVFAdapter.setOnMenuClick(new MenuVFAdapter.OnMenuClick() {
					@Override
					public void onItemClick(MenuInfo mInfo) {
						if (mInfo != null) {
							// Only the QR-code icon is handled here; the other menu icons do
							// nothing on click.
							switch (mInfo.imgsrc) {
								case R.drawable.menuicon_qrcode://扫一扫
									btnFindCodeClick(null);
									break;
							}
						}
					}
				});
				menuVF.setAdapter(menuVFAdapter);
				menuVF.setFlowIndicator(indicator);
				// The page indicator is hidden when the adapter has one page or none.
				if (menuVFAdapter.getCount() <= 1) {
					indicator.setVisibility(View.GONE);
				}
			}
			menuView.setVisibility(View.VISIBLE);
				// The soft keyboard is hidden so it does not cover the panel that was just shown.
				if (inputMethodManager.isActive(etInputBox)) {
					inputMethodManager.hideSoftInputFromWindow(etInputBox.getWindowToken(), 0);
				}
		} else if (menuView != null && menuView.getVisibility() == View.VISIBLE) {
			menuView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The scanner result comes back in onActivityResult under ACT_REQUEST_CODE.
	 */
	public void btnFindCodeClick(View v){//打开扫一扫，结果在onActivityResult中处理
		Intent intent = new Intent(getActivity(), BarCodeScannerActivity.class);
		startActivityForResult(intent, ACT_REQUEST_CODE);
	}

	public void btnInputClick(View v) {
		// Switches to the input bar only when the menu bar is showing and a server menu has
		// arrived.
		if (llBottomMenu.getVisibility() == View.VISIBLE && mHasMenu) {
			llBottomMenu.setVisibility(View.GONE);
			llInput.setVisibility(View.VISIBLE);
		}
	}
	
	public void btnMenuClick(View v) {
		llInput.setVisibility(View.GONE);
		llBottomMenu.setVisibility(View.VISIBLE);
		if (menuView != null)
			menuView.setVisibility(View.GONE);
		// The no-argument isActive asks whether any view is currently active for the input method,
		// not only etInputBox.
		if (inputMethodManager.isActive()) {//如果点击了菜单，则输入法键盘收起
			inputMethodManager.hideSoftInputFromWindow(etInputBox.getWindowToken(), 0);
		}
	}
	
	public void btnSendClick(View v) {
		// The box is cleared before the emptiness check, so even rejected input disappears from
		// it.
		String s = etInputBox.getText().toString();
		etInputBox.getText().clear();
		if (!WeUtils.isEmptyOrNull(s)) {
	    	ImMessage im = new ImMessage();
	    	im.setMsgTime(System.currentTimeMillis());
	    	im.setFlag("0");
	    	im.setMsgBareId(mChatId);
	    	im.setMsgText(s);
	    	im.setSelf(ImMessage.TYPE_SELF);
			// Local echo: the message is shown and saved before it is sent. A RemoteException from
			// the service is only printed, so a failed send still leaves the message stored and
			// visible.
			mMicroMessageAdapter.add(im);
			mMicroMessageAdapter.notifyDataSetChanged();
			SQLiteManager.getInstance(getActivity()).save(ImMessageDao.class, im);
	    	
    	    // Addressed to mChatId, whereas menu clicks prefer the account's IM JID when the
    	    // account is known.
    	    Message msg = new Message(mChatId, Message.Type.chat);
    	    msg.setBody(s);
    	    try {
    			MainService.getService().sendPacket(msg);
    		} catch (RemoteException e) {
    			e.printStackTrace();
    		}
		}
	}
	
	public void btnUnreadMsgClick(View v) {
		// Jumps to the newest message and clears the unread badge and its counter.
		if (mMicroMessageAdapter.getCount() > 0) {
			lvMessage.setSelection(mMicroMessageAdapter.getCount());
		}
		unreadMsg.setText("");
		unreadMsg.setVisibility(View.GONE);
		unReadNewMsg = 0;
	}
    
    // 获取即阅菜单项
    private void getMenuItemEnd(List<WeBizProxyMenuItem> menuItems) {
    	// Builds one equal-weight cell per top-level item, with a 2dp by 27dp divider between
    	// neighbours. For 3 items i becomes 1, 2, 3 and a divider follows only the first two,
    	// giving 3 cells and 2 dividers. A null or empty list falls back to the input bar.
    	if (menuItems != null && menuItems.size() > 0) {
    		llInput.setVisibility(View.GONE);
    		llBottomMenu.setVisibility(View.VISIBLE);
    		llMenu.removeAllViews();
    		int i = 0;
    		for (WeBizProxyMenuItem item : menuItems) {
    			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    			// A weight of 1 on every cell splits the bar's width evenly among the items.
    			lp.weight = 1;
    			TextView tv = new TextView(getActivity());
    			tv.setLayoutParams(lp);
    			tv.setText(item.getText());
    			tv.setTextColor(getResources().getColor(R.color.c000000));
    			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    			tv.setSingleLine(true);
    			tv.setEllipsize(TextUtils.TruncateAt.END);
    			tv.setGravity(Gravity.CENTER);
    			llMenu.addView(tv);
    			i++;
    			if (i < menuItems.size()) {
	    			View v = new View(getActivity());
	    			v.setLayoutParams(new ViewGroup.LayoutParams((int)Utils.dipToPx(getActivity(), 2), (int)Utils.dipToPx(getActivity(), 27)));
	    			v.setBackgroundColor(getResources().getColor(R.color.cbbbbbb));
	    			llMenu.addView(v);
    			}
    			// Each cell gets its own listener that holds its item, so a click acts on exactly
    			// that item.
    			tv.setOnClickListener(new MenuItemClickListener(item));
    		}
    	} else {
    		llInput.setVisibility(View.VISIBLE);
    		llBottomMenu.setVisibility(View.GONE);
    	}
    }
    
	@Override public void onRefresh() {
		// Loads the next older page while one remains. With mPageCount 3, the first two pulls load
		// pages 1 and 2, and a third pull only stops the refresh.
		if (mCurrentPage < (mPageCount - 1)) {
			mCurrentPage++;
			List<ImMessage> list = ImMessageDao.queryPaged(SQLiteManager.getInstance(getActivity()), mCurrentPage, mChatId, 0);
			mMicroMessageAdapter.addAll(0, list);
			mMicroMessageAdapter.notifyDataSetChanged();
			// The page is prepended at index 0, so selecting list.size() keeps the message that
			// was previously on top in view.
			lvMessage.setSelection(list.size());
			lvMessage.setRefreshTime(WeUtils.getStringDateTime(new Date()));
		}
		// Called on every pull so the refresh indicator ends even when no page is left to load.
		lvMessage.stopRefresh();
	}
	@Override public void onLoadMore() {}
	@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}	
	@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	
    /**
     * Handles three cases: an item with children opens a popup of those children, an item with
     * neither children nor a client action reports the click to the server, and an item with a
     * client action may launch a plugin.
     */
    private class MenuItemClickListener implements View.OnClickListener {
    	private WeBizProxyMenuItem menuItem;
    	public MenuItemClickListener(WeBizProxyMenuItem menuItem) {
    		this.menuItem = menuItem;
    	}
		@Override
		public void onClick(View v) {
			ClientAction ca = menuItem.getClientAction();
			List<WeBizProxyMenuItem> subItems = menuItem.getWeBizProxyMenuItems();
			// The children get this same listener class, so deeper levels open further popups in
			// the same way.
			if(subItems != null && subItems.size() > 0) {
				showPopWindow(v, subItems);
			} else if(ca == null) {
				// The click is sent as a Message carrying a WeBizProxyClickMenuItem with the item
				// id. It goes to the account's IM JID, or to mChatId when no account has been
				// loaded.
				Message msg = new Message(mMicroAccount == null ? mChatId: mMicroAccount.getImJid());
				WeBizProxyClickMenuItem ci = new WeBizProxyClickMenuItem(); 
				ci.setMenuItemId(menuItem.getId());
				msg.addExtension(ci);
				try {
					MainService.getService().sendPacket(msg);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
                if(popMenu != null && popMenu.isShowing())
                	popMenu.dismiss();
			} else {
				// A plugin starts only when the action has no Android class and has a plugin id;
				// otherwise nothing is launched, but the popup is still dismissed.
				if (WeUtils.isEmptyOrNull(ca.getAndroidClass()) && !WeUtils.isEmptyOrNull(ca.getHPluginId())) {
					WeUtils.startAppPlugin(getActivity(), ca, mMicroAccount.getImJid(), menuItem.getText());
				}
                if(popMenu != null && popMenu.isShowing())
                	popMenu.dismiss();
			}
		}
    }
    
    private void showPopWindow(View parent, List<WeBizProxyMenuItem> items) {
    	// Any popup already open is dismissed first, so only one is shown at a time.
    	if(popMenu != null && popMenu.isShowing())
    		popMenu.dismiss();
    	LinearLayout popMenuView = new LinearLayout(getActivity());
    	popMenuView.setOrientation(LinearLayout.VERTICAL);
		int i = 0;
		for(WeBizProxyMenuItem item : items) {
			TextView tv = new TextView(getActivity());
			// Rows are 40dp high, with 1dp dividers between them (none after the last row), the
			// same way as the bottom bar.
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)Utils.dipToPx(getActivity(), 40)));
			tv.setText(item.getText());
			tv.setTextColor(getResources().getColor(R.color.cffffff));
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			tv.setGravity(Gravity.CENTER);
			popMenuView.addView(tv);
			
			i++;
			if (i < items.size()) {
				View v = new View(getActivity());
				v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)Utils.dipToPx(getActivity(), 1)));
				v.setBackgroundColor(getResources().getColor(R.color.c26ffffff));
				popMenuView.addView(v);
			}
			
			tv.setOnClickListener(new MenuItemClickListener(item));
		}
    	// The popup's width matches the tapped cell, and its height wraps its rows.
    	popMenu = new PopupWindow(popMenuView, parent.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
    	popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_menu_bgdown_center));
    	// Being focusable lets the popup take key input, such as back, while it is shown.
    	popMenu.setFocusable(true);
    	int[] location = new int[2];
        parent.getLocationOnScreen(location);
    	// With BOTTOM and LEFT gravity, x is the cell's left edge on screen and y is measured up
    	// from the bottom of the window. An offset of the cell's height places the popup just
    	// above the bar when the bar sits at the bottom of the window.
    	popMenu.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, location[0], parent.getHeight());
    }
    
    /**
     * 获取微账户消息
     * @param microAccount 微账户id
     */
    private void getMicroMsg(String microAccount){
    	// All four callbacks are empty, so nothing here uses the reply.
    	IHttpResponse response = new IHttpResponse() {
			@Override public void onHttpStart() {}
			@Override public void onHttpSuccess(JSONObject response) {}
			@Override public void onHttpFailure(JSONObject response) {}
			@Override public void onHttpFinish() {}
		};
		DsParam dp2;
		try {
			JSONObject json = new JSONObject();
			// The request body names the module and action, and its "params" field holds JSON such
			// as {"publicaccount": id}.
			json.put("publicaccount", microAccount);
			DsParam.Factory factory = new DsParam.Factory();
			// The module's fixed parameters are copied into the factory first, and the JSON body
			// is added under "params" last.
			for (Map.Entry<String, String> entry : DSRPHelper.Module.MICROACCOUNT_GETMSG.getParams().entrySet()) {
				factory.add(entry.getKey(), entry.getValue());
			}
			dp2 = factory.add("params", json.toString()).create();
			RestClientHelper.post(dp2, "/interface/dataaccess", response);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    private void refreshMicroAccount(){
    	// Steps run in order on a cached pool thread: validate and save the account, sync the
    	// popup title, replace mMicroAccount, update the header and bars on the UI thread, then
    	// send the disco request.
    	ThreadPoolHelper.getInstance().execInCached(new Runnable() {
			@Override public void run() {
				WeUtils.getMicroAccountById(mChatId, new LoadDataCallback() {
					@Override
					public void onSuccess(Object obj) {
						final MicroAccount ma = (MicroAccount) obj;
						final SQLiteManager sm = SQLiteManager.getInstance(getActivity());
						final PopupManager pm = PopupManager.getInstance(getActivity());
						//检查微账户是否合法
						WeUtils.checkMicroAccount(mChatId, new LoadDataCallback() {
							public void onSuccess(Object object) {
								// The fetched account is written to the database only after the
								// validity check succeeds; a failed check leaves the stored row
								// unchanged.
								sm.save(MicroAccountDao.class, ma);
							};
							public void onFailed(Object object) {};
						});
						//如果数据库中的微账户名字与网络获取的名字不一致，则同步最新的数据到数据库中
						Popup po = pm.findPopup(ma.getBareid(), Popup.getType(FafaMsgPopup.class));
						if(po != null) {
							// The popup list is notified whenever a popup exists, even when its
							// title did not change.
							if(!ma.getActName().equals(po.getContentTitle())) {
								po.setContentTitle(ma.getActName());
								sm.save(PopupDao.class, po);
							}
							pm.notifyDataSetChanged();
						}
						// Replaces the account loaded in initView; the packet listener, menu
						// clicks and the top button read this field from then on.
						mMicroAccount = ma;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(lblTitle != null)
									lblTitle.setText(mMicroAccount.getActName());
								if(btnTop != null)
									btnTop.setVisibility(View.VISIBLE);
								// A microUse of "1" together with a non-empty IM resource switches
								// the bottom area to the input bar.
								if("1".equals(mMicroAccount.getMicroUse()) && !WeUtils.isEmptyOrNull(mMicroAccount.getImResource())) {
									llBottomMenu.setVisibility(View.GONE);
									llInput.setVisibility(View.VISIBLE);
								}
							}
						});
						//拉取服务端菜单
						if(mWindowModel != MODEL_SHOW_RECORD && mMicroAccount != null) {
							// This request is skipped in record mode, which is also why no menu is
							// built there.
							DiscoverInfo di = new DiscoverInfo();
							di.setTo(mMicroAccount.getImJid());
				            try {
								MainService.getService().sendPacket(di);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void onFailed(Object obj) {}
				});
			}
		});
    }
    //收到菜单数据事件通知
    private PacketListener mPacketListener = new PacketListener() {
		@Override
		public void processPacket(final Packet packet) {
			// A packet is accepted when its sender contains this account's bare id as a substring.
			// Any other packet, or any packet arriving before an account is known, is ignored.
			if(packet != null && mMicroAccount != null 
					&& packet instanceof Message && packet.getFrom().indexOf(mMicroAccount.getBareid()) >= 0) {
				PacketExtension pe = packet.getExtension("webizproxymenu", "http://im.fafacn.com/namespace/webizproxy");
				if(pe != null && pe instanceof WeBizProxyMenu) {
					WeBizProxyMenu menu = (WeBizProxyMenu)pe;
					menu.setBareId(StringUtils.parseBareAddress(packet.getFrom()));
					final List<WeBizProxyMenuItem> menuItems = menu.getWeBizProxyMenuItems();
					if(menuItems != null && menuItems.size() > 0) {
						mHasMenu = true;
						SQLiteManager sm = SQLiteManager.getInstance(getActivity());
						List<WeBizProxyMenuItem> actionMenus = new ArrayList<WeBizProxyMenuItem>();
						// The stored menu for this sender is deleted before the new one is saved,
						// so each menu packet replaces the previous one.
						sm.delete(MicroAccountMenuDao.class, "bareid=?", new String[]{StringUtils.parseBareAddress(packet.getFrom())});
						// Stores a flat list. Leaf items are kept when they have a client action;
						// the children of a parent are kept when they have one.
						for(WeBizProxyMenuItem weBizProxyMenuItem : menuItems){
							List<WeBizProxyMenuItem> weBizProxyMenuItems1 = weBizProxyMenuItem.getWeBizProxyMenuItems();
							if(weBizProxyMenuItems1 != null && weBizProxyMenuItems1.size() > 0){
								for(WeBizProxyMenuItem weBizProxyMenuItem2 : weBizProxyMenuItems1){
									if(weBizProxyMenuItem2.getClientAction() != null){
										actionMenus.add(weBizProxyMenuItem2);
									}
								}
							}else{
								if(weBizProxyMenuItem.getClientAction() != null){
									actionMenus.add(weBizProxyMenuItem);
								}

							}
						}
						sm.save(MicroAccountMenuDao.class, actionMenus);
                        runOnUiThread(new Runnable() {
                        	@Override
                        	public void run() {
                        		// The bar is built from the full tree, not from the flattened
                        		// list, so parents with children still appear as buttons.
                        		getMenuItemEnd(menuItems);
                        	}
                        });
					}
				}else{
					// Both INPUT and INPUT_EXTERNAL show the input bar; any other state changes
					// nothing.
					pe = packet.getExtension("inputboxstate", "http://im.fafacn.com/namespace/webizproxy");
					if(pe != null && pe instanceof InputboxState) {
						final String state = ((InputboxState)pe).getState();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if("INPUT".equals(state)) {
									llBottomMenu.setVisibility(View.GONE);
									llInput.setVisibility(View.VISIBLE);
								}
								if("INPUT_EXTERNAL".equals(state)) {
									llBottomMenu.setVisibility(View.GONE);
									llInput.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}
		}
	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.telvanex.main.action.NEW_FAFAMSG".equals(action)) {
				ImMessage im = (ImMessage) intent.getParcelableExtra(ImMessage.class.getName());
				// Only messages from this account are added and counted on the badge.
				if(im == null || mMicroAccount == null || im.getJidFrom().indexOf(mMicroAccount.getBareid()) < 0) {
					return;
				}
				mMicroMessageAdapter.add(im);
				
				//聊天展示如果是在底部，则隐藏计数
				if (lvMessage.getTranscriptMode() == 0) {
					unReadNewMsg += 1;
					unreadMsg.setText(unReadNewMsg + "");
					unreadMsg.setVisibility(View.VISIBLE);
				} else {
					unReadNewMsg = 0;
					if (unreadMsg.getVisibility() != View.GONE) {
						unreadMsg.setText("");
						unreadMsg.setVisibility(View.GONE);
					}
				}
				mMicroMessageAdapter.notifyDataSetChanged();	
			} else if ("com.telvanex.main.action.REFRESH_MICR_MSG".equals(action)) {//清空当前显示的消息记录
				// Only the adapter is cleared; this branch deletes no stored messages.
				mMicroMessageAdapter.clear();
				mMicroMessageAdapter.notifyDataSetChanged();
			} else if("com.telvanex.main.action.MSG_REVOKE".equals(action)) {
				String msgId = intent.getStringExtra("key_msg_id");
				// The message is fetched before it is removed so its bare id is still available.
				// When the list ends up empty, the chat's popup entry is deleted as well.
				ImMessage im= mMicroMessageAdapter.get(msgId);
				mMicroMessageAdapter.remove(msgId);
				mMicroMessageAdapter.notifyDataSetChanged();
				if(mMicroMessageAdapter.isEmpty() && im != null) {
					PopupManager pm = PopupManager.getInstance(getActivity());
					Popup pop = pm.findPopup(im.getMsgBareId(), Popup.getType(FafaMsgPopup.class));
					if(pop != null) {
						pm.delPopup(pop);
					}
				}
			}
		}
	};
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        // The scanned text is put into the input box but not sent. Setting it fires the
        // TextWatcher, so the send button appears.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case ACT_REQUEST_CODE:
                    String result = data.getStringExtra("result_data");
                    etInputBox.setText("");
                    etInputBox.setText(result);
                    break;}}
    }

    @Override
	public void onDestroy() {
		// Resets the chat's popup unread count to 0 and saves it, so leaving the chat counts its
		// messages as read.
		PopupManager pm = PopupManager.getInstance(WeApp.get());
		Popup pop = pm.findPopup(mChatId, Popup.getType(FafaMsgPopup.class));
		if(pop != null) {
			pop.setNum(0);
			pm.notifyDataSetChanged();
			SQLiteManager.getInstance(WeApp.get()).save(PopupDao.class, pop);
		}
		// Uses the same condition as the registration in initView, because unregistering a
		// receiver that was never registered throws IllegalArgumentException.
		if(!WeUtils.isEmptyOrNull(mChatId))
			getActivity().unregisterReceiver(mReceiver);
		// Removed unconditionally; the packet listener is only added when chat_id is non-empty.
		PacketListenerManager.getInstance().removePacketListener(mPacketListener);
		super.onDestroy();
	}
}
