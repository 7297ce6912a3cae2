package com.telvanex.main.fragment.im.chat;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.DBHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.IMessageCallback;
import com.telvanex.core.xmpp.extension.file.File;
import com.telvanex.core.xmpp.extension.file.StreamInitiation;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.PersonalHomeActivity;
import com.telvanex.main.activity.im.chat.ChatRecordActivity;
import com.telvanex.main.adapter.MenuVFAdapter;
import com.telvanex.main.adapter.im.ChatSingleAdapter;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.common.MenuUtils;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.dialog.DialogCopyAndForward;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.ChatMessageManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.immessage.BaseMessage;
import com.telvanex.main.model.popup.ChatPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.xmppex.ImMessage;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the chat list's pull-to-refresh listener and as the long-click listener for message
 * rows.
 */
public class ChatSingleFragment extends ChatBaseFragment implements
		ContentListView.IXListViewListener, View.OnLongClickListener {

	/**
	 * Holds the messages shown in lvChatRecord; every receiver branch and send callback reads or
	 * updates it, so initData must have set it before any of them run.
	 */
	private ChatSingleAdapter mChatSingleAdapter;
	/**
	 * Address outgoing messages are sent to; when null or empty, sendChatMessage falls back to
	 * chatID. It is overwritten from the popup intent in initData and from the sender of each
	 * incoming message in the receiver.
	 */
	private String mChatFrom;
	private String mChatName;

	private WeContactsManager mContactsManager;// 好友管理器

	private PopupWindow popMenu;
	private LayoutInflater inflater;
	private boolean isShareCard;
	/**
	 * Non-empty when the screen was opened for a specific resource; then the title comes from the
	 * arguments, sending does not update the popup list, and the add-friend row stays hidden.
	 */
	private String mResource;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Only the exact string "1" turns on share mode; a missing extra leaves it false.
		isShareCard = "1".equals(getArguments().getString("key_is_share"));// 是否为分享卡片
		if (isShareCard) {
			String appid = getArguments().getString("key_app_id");
			// Both lookups use the same union id: the bundle supplies the card's name, function
			// id, image and intro, and the array supplies its params.
			Bundle params = MappManager.getInstance(getActivity()).getParam(
					MappUtils.unionId(appid, "NATIVE_We_SHARE"));
			JSONArray array = MappManager.getInstance(getActivity()).getNativeParam(
					MappUtils.unionId(appid, "NATIVE_We_SHARE"));
			String name = params.getString("name");
			String functionid = params.getString("functionid");
			String img = params.getString("img");
			String intro = params.getString("intro");
			try {

				// Builds
				// {"wefafacode":"we-share","paramData":{"appid":...,"title":name,...,"params":[...]}}
				// and sends it at once as an ordinary chat message, so it goes through the same
				// adapter, popup and send path as typed text.
				JSONObject jsonObject = new JSONObject();
				JSONObject share_data = new JSONObject();
				share_data.put("appid", appid);
				share_data.put("functionid", functionid);
				share_data.put("title", name);
				share_data.put("logo_path", img);
				share_data.put("summary", intro);
				share_data.put("params", array);
				jsonObject.put("wefafacode", "we-share");
				jsonObject.put("paramData", share_data);
				sendChatMessage(jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		this.inflater = inflater;

		mContactsManager = WeContactsManager.getInstance(WeApp.get());
		// c is non-null only when chatID is a friend; it decides which chat menu entries the
		// adapter gets and, together with mResource, where the title comes from.
		WeContact c = mContactsManager.getFriend(chatID);

		// 菜单数据
		menuVFAdapter = new MenuVFAdapter(getActivity(), MenuUtils.getIMChatMenus(c != null));

		mResource = getArguments().getString("chat_resource");

		// A friend's stored name wins only when no resource is given; otherwise the
		// caller-supplied chat_name is shown.
		if (c != null && WeUtils.isEmptyOrNull(mResource)) {
			mChatName = c.getChName();
		} else {
			mChatName = getArguments().getString("chat_name");
		}

		btnTitle.setText(mChatName);
		mChatFrom = getArguments().getString("chat_from");

		if (!WeUtils.isEmptyOrNull(mResource)) {
		}

		// Each action here is dispatched in mReceiver; the voice-message action has no branch of
		// its own there and only causes a list refresh.
		IntentFilter filter = new IntentFilter("com.telvanex.main.action.NEW_CHAT_MESSAGE");
		filter.addAction("com.telvanex.main.action.CHATRECORD_DELETE");
		filter.addAction("com.telvanex.main.action.SEND_MSG_STATUS_CHANGE");
		filter.addAction("com.fafatime.fafa.action.VOICE_MESSAGE");
		filter.addAction("com.telvanex.main.action.FILE_REQUEST_SUCCESS");
		filter.addAction("com.telvanex.main.action.FILE_REQUEST_ERROR");
		filter.addAction("com.telvanex.main.action.SINGLE_CHAT_MSG");
		Utils.registerReceiver(getActivity(), mReceiver, filter);

		// Counts pages of stored messages with this bare id and type 1, the type sendChatMessage
		// stamps on outgoing messages; onRefresh uses it as the page limit.
		mPageCount = SQLiteManager.getInstance(getActivity()).getPageCount(ImMessageDao.class,
				"msg_bareid=? and msg_type=1", new String[] { chatID });

		lvChatRecord.setXListViewListener(this);
		// With no stored pages pull-to-refresh is off; loading more at the bottom is always off,
		// matching the empty onLoadMore.
		if (mPageCount == 0) {
			lvChatRecord.setPullRefreshEnable(false);
		} else {
			lvChatRecord.setPullRefreshEnable(true);
		}
		lvChatRecord.setPullLoadEnable(false);

		// initData runs after the receiver and page count are set up, and it builds the adapter
		// that the receiver and onRefresh work on.
		initData();
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// An existing popup for this chat can carry a sender address in its intent; when the extra
		// is absent mChatFrom becomes null and sends go to chatID.
		Popup mPopupChatInfo = pm.findPopup(chatID, Popup.getType(ChatPopup.class));
		if (null != mPopupChatInfo && null != mPopupChatInfo.getPopupIntent()) {
			mChatFrom = (mPopupChatInfo.getPopupIntent()).getStringExtra("chat_from");
		}

		mChatSingleAdapter = new ChatSingleAdapter(getActivity(), getComponent(), getArguments());

		// Page 0 holds the newest messages; onRefresh later prepends pages 1, 2 and so on.
		mChatSingleAdapter.addAll(ImMessageDao.queryPaged(SQLiteManager.getInstance(getActivity()),
				0, chatID, 1));
		mChatSingleAdapter.refrenshBaseMessages();

		lvChatRecord.setAdapter(mChatSingleAdapter);
		lvChatRecord.setRefreshTime(WeUtils.getStringDateTime(new Date()));
		mChatSingleAdapter.setOnLongClickListener(this);

		// Tapping the input hides the emoji and menu panels and scrolls to the last message;
		// returning false lets the EditText still handle the touch itself.
		etxContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (emoView != null) {
					emoView.setVisibility(View.GONE);
					etxContent.requestFocus();
				}

				if (menuView != null) {
					menuView.setVisibility(View.GONE);
				}
				if (mChatSingleAdapter.getCount() > 0) {
					lvChatRecord.setSelection(mChatSingleAdapter.getCount());
				}
				return false;
			}
		});

		// The adapter attaches this listener to its resend controls, whose tag holds the row index
		// that sendMsgAgain parses.
		mChatSingleAdapter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatSingleFragment.this.sendMsgAgain(v);
			}
		});

		// Selecting position getCount() scrolls the list to its end so the newest message is
		// visible.
		if (mChatSingleAdapter.getCount() > 0) {

			lvChatRecord.setSelection(mChatSingleAdapter.getCount());
		}
	}

	// 重新发送消息
	private void sendMsgAgain(final View v) {

		// Without a network only a toast is shown and nothing is resent.
		if (!Utils.hasNetwork(v.getContext())) {

			MainService.toast(getString(R.string.txt_current_no_network));
		} else {

			// A tag that does not parse yields -1; any index not below getCount() makes the resend
			// button do nothing but close the dialog.
			int index = Utils.tryParse(v.getTag().toString(), -1);
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.txt_try_message_upload));
			builder.setMessage(getString(R.string.txt_if_try_messgae_upload));
			// The positive button is labelled cancel and only dismisses; the resend runs from the
			// negative button.
			builder.setPositiveButton(getString(R.string.txt_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
						}
					});
			builder.setNegativeButton(getString(R.string.txt_try_send_upload),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (mChatSingleAdapter.getCount() > index) {

								// The row's button stays disabled until one of the callbacks
								// re-enables it on the UI thread.
								setEnabled(v, false);
								// The inner lookup goes by guid, so msg is the adapter's own
								// ImMessage and flag changes on it show up in the list.
								final ImMessage msg = mChatSingleAdapter.getItem(
										mChatSingleAdapter.getItem(index).getGuid());

								// Passing null as the target leaves the address choice to
								// ChatMessageManager, unlike sendChatMessage, which passes
								// mChatFrom or chatID.
								ChatMessageManager.sendMessage(msg, null, getActivity(),
										MainService.getService(), new IMessageCallback.Stub() {

											@Override
											public void onFailure() throws RemoteException {
												// The flag is set here first; the UI runnable then
												// re-reads the item by guid, sets the same flag and
												// regenerates its display parts before refreshing.
												msg.setFlag("4");
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														ImMessage im = mChatSingleAdapter
																.getItem(msg.getGuid());
														if (null != im) {
															im.setFlag("4");
															im.clearBaseMessages();
															im.genBaseMessages();
														}
														mChatSingleAdapter.notifyDataSetChanged();
														setEnabled(v, true);
													}
												});
												// Saving happens in the callback itself, so the
												// stored row carries flag 4 whether or not the UI
												// runnable has run yet.
												SQLiteManager.getInstance(getActivity()).save(
														ImMessageDao.class, msg);
											}

											@Override
											public void onSuccess() throws RemoteException {

												msg.setFlag("0");

												// Removes the delivered message from
												// ChatMessageManager's tracking by guid.
												ChatMessageManager.remove(msg.getGuid());

												// Each attachment token such as
												// "{[0123456789abcdef0123456789abcdef.jpg]}" (32
												// non-blank chars, a dot and a 3 to 5 char
												// extension, in braces with square or round
												// brackets) yields one stream-initiation request for
												// that file name, sent here to chatID with a random
												// session id.
												Pattern p = Pattern
														.compile("\\{[\\[\\(](\\S{32}\\.[\\S]{3,5})[\\]\\)]\\}");
												Matcher m = p.matcher(msg.getMsgText());
												while (m.find()) {

													String filename = m.group(1);
													StreamInitiation si = new StreamInitiation();
													si.setTo(chatID);
													si.setType(IQ.Type.GET);
													File file = new File(filename, 0L);
													file.setAuto("auto");
													file.setRanged(true);
													si.setFile(file);
													si.setSesssionID(String.valueOf(new Random()
															.nextInt()));
													MainService.getService().sendPacket(si);
												}

												runOnUiThread(new Runnable() {

													@Override
													public void run() {

														// Display parts are rebuilt so the row reflects flag
														// 0.
														msg.clearBaseMessages();
														msg.genBaseMessages();
														mChatSingleAdapter.notifyDataSetChanged();
														setEnabled(v, true);
													}
												});
												// Success saves through the application context,
												// failure through the activity.
												SQLiteManager.getInstance(WeApp.get()).save(
														ImMessageDao.class, msg);
											}
										});
							}
							dialog.dismiss();
						}
					});
			builder.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The filter for this chat stays on while the screen is in front; back() removes it again.
		pm.addFilter(new Popup(chatID, Popup.getType(ChatPopup.class)));
		Popup pop = pm.findPopup(chatID, Popup.getType(ChatPopup.class));
		if (null != pop) {
			// Opening the chat marks its popup count as zero, both in memory and in the database.
			pop.setNum(0);
			pm.notifyDataSetChanged();
			SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
		}
		isSendMessage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Media is released only when this fragment holds a _media reference.
		if (null != _media) {
			MediaWrap.getMediaWrapInstance().releaseResource();
			_media = null;
		}
		// Unregisters the receiver that initView registered.
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == btnMenu) {
			btnTopChatMenu(v);
		}
		// 添加退出输入法
		else if (v == btnBack) {
			// The keyboard is hidden before back() writes the popup and the activity finishes.
			inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
			back();
			getActivity().finish();
		}
	}

	/**
	 * IM主页右上角的菜单
	 * 
	 * @param v
	 */
	public void btnTopChatMenu(View v) {
		// The menu button toggles: a visible menu is closed, otherwise a new PopupWindow is built.
		if (popMenu != null && popMenu.isShowing()) {
			popMenu.dismiss();
		} else {
			initPopWindow();
		}
	}

	/**
	 * 初始化菜单
	 */
	private void initPopWindow() {

		// The keyboard is hidden first so it does not cover the dropdown.
		if (inputMethodManager.isActive()) {
			inputMethodManager.hideSoftInputFromWindow(etxContent.getWindowToken(), 0);
		}

		View popMenuView = inflater.inflate(R.layout.layout_chat_single_menu, null);
		LinearLayout showChatRecordLayout = (LinearLayout) popMenuView
				.findViewById(R.id.showChatRecordLayout);
		LinearLayout friendCardLayout = (LinearLayout) popMenuView
				.findViewById(R.id.friendCardLayout);
		LinearLayout addFriendLayout = (LinearLayout) popMenuView.findViewById(R.id.addFriendLayout);
		LinearLayout layout = (LinearLayout) popMenuView.findViewById(R.id.getDataBases);

		View addFriendLine = popMenuView.findViewById(R.id.addFriendLine);

		showChatRecordLayout.setOnClickListener(onClickListener);
		friendCardLayout.setOnClickListener(onClickListener);

		WeContact c = mContactsManager.getFriend(chatID);

		// The add-friend row is handled only for non-friends; for a friend its visibility stays as
		// the layout sets it.
		if (c == null) {

			if (!WeUtils.isEmptyOrNull(mResource)) {
				addFriendLayout.setVisibility(View.GONE);
				addFriendLine.setVisibility(View.GONE);
			} else {
				addFriendLayout.setVisibility(View.VISIBLE);
				addFriendLine.setVisibility(View.VISIBLE);
			}

			addFriendLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popMenu.dismiss();
					// The menu is dismissed before the contacts manager is asked to add chatID.
					WeContactsManager.getInstance(getActivity())
							.addFriend(chatID, "", "", null);
				}
			});
		}

		// The window width is the background drawable's minimum width, so the menu matches its
		// bubble image.
		int widthPic = getResources().getDrawable(R.drawable.public_menu_bg_right)
				.getMinimumWidth();
		popMenu = new PopupWindow(popMenuView, widthPic, ViewGroup.LayoutParams.WRAP_CONTENT);
		popMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.public_menu_bg_right));
		popMenu.setFocusable(true);

		// Example: a 96px header and a 64px button give yoff 16; if the button is vertically
		// centred, this places the menu at the header's lower edge.
		int yoff = (llHeader.getHeight() - btnMenu.getHeight()) / 2;
		popMenu.showAsDropDown(btnMenu, 0, yoff);
	}

	/**
	 * Shared by the menu rows; the menu is dismissed before any action runs.
	 */
	private final View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			popMenu.dismiss();
			switch (v.getId()) {
			case R.id.friendCardLayout:
				showFriendCard();
				break;
			case R.id.showChatRecordLayout:
				showChatRecord();
				break;
			case R.id.getDataBases:// 获取所有数据库数据
				getDatabase();
				break;
			default:
				break;
			}
		}
	};

	private void showFriendCard() {
		Intent intent = new Intent(getActivity(), PersonalHomeActivity.class);
		// The profile screen gets the chat id as its account plus a flag saying it was opened from
		// single chat.
		intent.putExtra("login_account", chatID);
		intent.putExtra("chatSingle", true);
		startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
	}

	private void showChatRecord() {
		Intent intent = new Intent(getActivity(), ChatRecordActivity.class);
		intent.putExtra("chat_id", chatID);
		startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
	}

	/*************************** 以下代码，为测试用db文件 **************************/
	@SuppressLint("SimpleDateFormat")
	private void getDatabase() {
		// The pattern carries milliseconds after a colon, so dumps made close together can still
		// be told apart.
		SimpleDateFormat mLogSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		Date nowtime = new Date();

		LoginSettings loginSettings = AppManager.getInstance(getActivity()).getLoginSettings();// 当前用户的数据
		SQLiteManager sqm = SQLiteManager.getInstance(getActivity());
		StringBuilder sb = new StringBuilder();
		String def = "default";
		writeToFile(mLogSdf.format(nowtime) + "数据库查询结果：");
		writeToFile("<---" + loginSettings.getJid() + "数据库--->");
		// Reads every ImMessage row from the current user's database with no selection.
		List<ImMessage> mglist = (List) sqm.query(ImMessageDao.class, null, null);
		for (int i = 0; i < mglist.size(); i++) {
			// Each row becomes one line of fourteen fields joined by "  $$  " and ending in a tag
			// naming its source database; the builder is emptied before and after each row.
			sb.delete(0, sb.length());
			sb.append(mglist.get(i).getGuid()).append("  $$  ")
					.append(mglist.get(i).getMsgBareId()).append("  $$  ")
					.append(mglist.get(i).getMsgResource()).append("  $$  ")
					.append(mglist.get(i).getMsgText()).append("  $$  ")
					.append(mglist.get(i).getMsgTime()).append("  $$  ")
					.append(mglist.get(i).getSelf()).append("  $$  ")
					.append(mglist.get(i).getFlag()).append("  $$  ")
					.append(mglist.get(i).getExtendXml()).append("  $$  ")
					.append(mglist.get(i).getElementType()).append("  $$  ")
					.append(mglist.get(i).getMsgType()).append("  $$  ")
					.append(mglist.get(i).getSuccessAttachs()).append("  $$  ")
					.append(mglist.get(i).getErrorAttachs()).append("  $$  ")
					.append(mglist.get(i).getFrom()).append("  $$  ")
					.append(mglist.get(i).getFromName()).append("  $$  ")
					.append("userDatabase");
			writeToFile(sb.toString());
			sb.delete(0, sb.length());
		}
		// Builds "default.db" at version 3 with the db_init schema and switches the shared
		// SQLiteManager to it, so the next query reads that database.
		String name = String.format("%s.db", def);
		DBHelper.Builder builder = new DBHelper.Builder();
		builder.setVersion(3).setContext(WeApp.get()).setDbname(name)
				.setParser(WeApp.get().getResources().getXml(R.xml.db_init));
		sqm.changeDB(builder.build());
		writeToFile("<---+++default+++数据库--->");
		List<ImMessage> mglist1 = (List) sqm.query(ImMessageDao.class, null, null);
		for (int j = 0; j < mglist1.size(); j++) {
			sb.delete(0, sb.length());
			sb.append(mglist1.get(j).getGuid()).append("  $$  ")
					.append(mglist1.get(j).getMsgBareId()).append("  $$  ")
					.append(mglist1.get(j).getMsgResource()).append("  $$  ")
					.append(mglist1.get(j).getMsgText()).append("  $$  ")
					.append(mglist1.get(j).getMsgTime()).append("  $$  ")
					.append(mglist1.get(j).getSelf()).append("  $$  ")
					.append(mglist1.get(j).getFlag()).append("  $$  ")
					.append(mglist1.get(j).getExtendXml()).append("  $$  ")
					.append(mglist1.get(j).getElementType()).append("  $$  ")
					.append(mglist1.get(j).getMsgType()).append("  $$  ")
					.append(mglist1.get(j).getSuccessAttachs()).append("  $$  ")
					.append(mglist1.get(j).getErrorAttachs()).append("  $$  ")
					.append(mglist1.get(j).getFrom()).append("  $$  ")
					.append(mglist1.get(j).getFromName()).append("  $$  ").append("defaultDatabase");
			writeToFile(sb.toString());
			sb.delete(0, sb.length());
		}
		// Switches the shared manager back to the logged-in user's database; without this, later
		// SQLiteManager queries would keep reading default.db.
		WeUtils.changeDB(loginSettings.getJid(), sqm);
		MainService.toast("数据库查询成功！！！");
	}

	private static void writeToFile(String text) {

		// Without external storage the line is dropped silently.
		if (Utils.hasSDCard()) {

			new Date();
			String needWriteMessage = text;
			// Target is <external storage>/telvanex/database/database.txt; the folder is created
			// on first use, and a failure to create it drops the line.
			String pathLog = String.format("%s/%s/%s/", Environment.getExternalStorageDirectory()
					.getPath(), "telvanex", "database");
			java.io.File file = new java.io.File(pathLog);
			if (!file.exists() && !file.mkdirs()) {

				return;
			}
			java.io.File file1 = new java.io.File(pathLog, "database.txt");
			FileWriter filerWriter = null;
			BufferedWriter bufWriter = null;
			// Append mode keeps earlier dumps; each call opens and closes the file for a single
			// line.
			try {
				// 根据文件对象filerWriter建立BufferedWriter
				filerWriter = new FileWriter(file1, true);
				bufWriter = new BufferedWriter(filerWriter);
				bufWriter.write(needWriteMessage);
				bufWriter.newLine();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Both writers are closed even after a write error; closing the buffered writer
				// first flushes its text.
				try {
					if (bufWriter != null) {
						bufWriter.close();
					}
					if (filerWriter != null) {
						filerWriter.close();
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
	}

	/*************************** 以上代码，为测试用db文件 **************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void sendChatMessage(final String s) {

		// Text that is empty or only whitespace is ignored; s must not be null, since trim is
		// called on it.
		if (!WeUtils.isEmptyOrNull(s.trim())) {

			final ImMessage cm = new ImMessage();
			Date d = new Date();
			// The stored text is the parser's rendering of s, but the attachment scan later reads
			// the raw s.
			cm.setMsgText(tParser.addSpansSns(s).toString());
			// Flag 3 is set while the message is being sent; the callbacks replace it with 0 or 4.
			cm.setFlag("3");
			cm.setMsgTime(d.getTime());
			cm.setFrom(mBareID);
			cm.setMsgBareId(StringUtils.parseBareAddress(chatID));
			cm.setFromName(AppManager.getInstance(getActivity()).getStaffFull().getNickName());
			cm.setSelf(ImMessage.TYPE_SELF);
			cm.setMsgType(1);
			// The message is shown before any network work, so the user sees it at once.
			mChatSingleAdapter.add(cm);
			synchronized (locker) {
				mChatSingleAdapter.notifyDataSetChanged();
			}

			// Only chats without a resource put the message into the popup list, under the current
			// title.
			if (WeUtils.isEmptyOrNull(mResource)) {
				pm.messageToPopup(cm, btnTitle.getText().toString());
			}

			// Sending runs on the cached thread pool, off the UI thread.
			ThreadPoolHelper.getInstance().execInCached(new Runnable() {

				@Override
				public void run() {

					ChatMessageManager.sendMessage(cm,
							WeUtils.isEmptyOrNull(mChatFrom) ? chatID : mChatFrom, getActivity(),
							MainService.getService(), new IMessageCallback.Stub() {

								@Override
								public void onSuccess() throws RemoteException {
									// The same cm object sits in the adapter, so setting the flag
									// and refreshing on the UI thread is enough to show delivery.
									cm.setFlag("0");

									ChatMessageManager.remove(cm.getGuid());

									runOnUiThread(new Runnable() {

										@Override
										public void run() {

											mChatSingleAdapter.notifyDataSetChanged();
										}
									});

									// 文件通知
									Pattern p = Pattern
											.compile("\\{[\\[\\(](\\S{32}\\.[\\S]{3,5})[\\]\\)]\\}");
									// Same token pattern as in sendMsgAgain, matched on the raw s;
									// here the requests go to the user's own JID rather than to
									// chatID.
									Matcher m = p.matcher(s);
									while (m.find()) {
										String filename = m.group(1);
										StreamInitiation si = new StreamInitiation();
										si.setTo(AppManager.getInstance(getActivity()).getJid());
										si.setType(IQ.Type.GET);
										File file = new File(filename, 0L);
										file.setAuto("auto");
										file.setRanged(true);
										si.setFile(file);
										si.setSesssionID(String.valueOf(new Random()
												.nextInt()));
										MainService.getService().sendPacket(si);
									}
									// The row is saved only after the file requests are sent, with
									// flag 0.
									SQLiteManager.getInstance(getActivity()).save(
											ImMessageDao.class, cm);
								}

								@Override
								public void onFailure() throws RemoteException {
									// Failure mirrors the resend path: flag 4 is set on cm, the UI
									// runnable repeats it on the adapter's item found by guid and
									// rebuilds its display parts, and the row is saved.
									cm.setFlag("4");
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											ImMessage im = mChatSingleAdapter.getItem(cm.getGuid());
											if (null != im) {
												im.setFlag("4");
												im.clearBaseMessages();
												im.genBaseMessages();
											}
											mChatSingleAdapter.notifyDataSetChanged();
										}
									});
									SQLiteManager.getInstance(getActivity()).save(
											ImMessageDao.class, cm);
								}
							});
				}
			});

		}
	}

	@Override
	public void btnUnreadMsgClick(View v) {
		super.btnUnreadMsgClick(v);
		// Jumps to the end of the list after the base class handles the unread button.
		if (mChatSingleAdapter.getCount() > 0)
			lvChatRecord.setSelection(mChatSingleAdapter.getCount());
	}

	// 按返回键事件
	@Override
	protected void back() {

		// The newest adapter item supplies the popup text when no draft is left.
		BaseMessage lastMsgs = mChatSingleAdapter.getItem(mChatSingleAdapter.getCount() - 1);

		// Lifts the filter that onResume added.
		pm.removeFilter(new Popup(chatID, Popup.getType(ChatPopup.class)));
		Popup pop = pm.findPopup(chatID, Popup.getType(ChatPopup.class));
		if (null != pop) {

			// The popup's intent is reset to ChatPopup's default and its voice flag cleared.
			pop.setPopupIntent(((ChatPopup) pop).createDefaultIntent());
			((ChatPopup) pop).setVoice(false);
		}

		// 判断输入框是否有内容
		if (etxContent.getText().toString().trim().equals("")) {

			// With an empty input the popup shows the last message text; its count is zeroed, and
			// it is re-added and saved.
			if (pop != null) {
				if (lastMsgs != null) {
					pop.setContentText(lastMsgs.getMsgText());
				}
				pop.setNum(0);
				pm.addPopup(pop);
				SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
			}
			pm.notifyDataSetChanged();

		} else {

			if (pop != null) {
				// A TextView resolves the draft label; the popup text becomes that label followed
				// by the unsent input, for example the label then "see you".
				TextView tt = new TextView(getActivity());
				tt.setText(getString(R.string.txt_chat_draft));
				tt.setTextColor(getActivity().getResources().getColor(R.color.cff0000));
				pop.setContentText(tt.getText() + etxContent.getText().toString());
				pop.setNum(0);
				pm.addPopup(pop);
				SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
			}
			pm.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {

		// Pages are 0-based and page 0 is loaded by initData; with mPageCount 3, two pulls load
		// pages 1 and 2, and further pulls only stop the spinner.
		if (mCurrentPage < mPageCount - 1) {

			mCurrentPage++;
			List<ImMessage> list = ImMessageDao.queryPaged(SQLiteManager.getInstance(getActivity()),
					mCurrentPage, chatID, 1);
			// Older messages go to the front, and selecting list.size() keeps the message that was
			// at the top in view after the insert.
			mChatSingleAdapter.addAll(0, list);
			mChatSingleAdapter.notifyDataSetChanged();
			lvChatRecord.setSelection(list.size());
		}
		// The refresh time and stopRefresh run even when nothing was loaded, so the header always
		// closes.
		lvChatRecord.setRefreshTime(WeUtils.getStringDateTime(new Date()));
		lvChatRecord.stopRefresh();
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public boolean onLongClick(View v) {

		// Rows put their BaseMessage in the view tag; the copy-and-forward dialog gets it together
		// with the chat name.
		BaseMessage baseMessage = (BaseMessage) v.getTag();
		if (baseMessage != null) {

			DialogCopyAndForward dialogCopy = new DialogCopyAndForward(getActivity(), baseMessage,
					mChatName);
			AlertDialog dialog = dialogCopy.create();

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
		// The long press is consumed even when the tag is null.
		return true;
	}

	/**
	 * The recall and delete branches run outside the lock; the rest run inside locker, which
	 * sendChatMessage also takes for its refresh.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if ("com.telvanex.main.action.CHATRECORD_DELETE".equals(action)) {

				mChatSingleAdapter.clear();
			}

			// 撤回消息
			if ("com.telvanex.main.action.SINGLE_CHAT_MSG".equals(action)) {
				// Recall: the recalled guid is removed from the adapter and the database; if it
				// was the newest item, the popup summary falls back to the previous message, or is
				// cleared when there is none.
				String guid = intent.getStringExtra("DeleteMsg");

				BaseMessage lastMsg = mChatSingleAdapter.getItem(mChatSingleAdapter.getCount() - 1);
				if (null != lastMsg && lastMsg.getGuid().equals(guid)) {

					// index is the position of the message before the recalled one; -1 means the
					// recalled one was the only message.
					int index = mChatSingleAdapter.getCount() - 2;
					PopupManager pm = PopupManager.getInstance(WeApp.get());
					if (index > -1) {
						BaseMessage beforeMsg = mChatSingleAdapter.getItem(mChatSingleAdapter
								.getCount() - 2);
						Popup pop = pm.findPopup(beforeMsg.getMsgBareId(),
								Popup.getType(ChatPopup.class));
						// This branch announces the change by broadcast, while the other branch
						// refreshes the manager and saves the popup.
						if (null != pop) {
							pop.setContentText(beforeMsg.getMsgText());
							pop.setDate(beforeMsg.getMsgTime());
							getActivity().sendBroadcast(
									new Intent("com.telvanex.main.ACTION_POPUPS_CHANGE"));
						}
					} else {
						Popup pop = pm.findPopup(lastMsg.getMsgBareId(),
								Popup.getType(ChatPopup.class));
						if (null != pop) {
							pop.setContentText("");
							pm.notifyDataSetChanged();
							SQLiteManager.getInstance(WeApp.get()).save(PopupDao.class, pop);
						}
					}
				}

				// Removal from the adapter and the database happens whether or not the recalled
				// message was the newest.
				mChatSingleAdapter.remove(guid);
				mChatSingleAdapter.notifyDataSetChanged();

				SQLiteManager.getInstance(WeApp.get()).delete(ImMessageDao.class, "guid=?",
						new String[] { guid });
			}

			synchronized (locker) {

				// Only messages whose bare id equals chatID are added; each one also makes its
				// sender the reply address.
				if ("com.telvanex.main.action.NEW_CHAT_MESSAGE".equals(action)) {

					ImMessage cm = intent.getParcelableExtra(ImMessage.class.getName());
					if (cm != null) {
						if (chatID.equals(cm.getMsgBareId())) {
							mChatFrom = cm.getFrom();
							mChatSingleAdapter.add(cm);

							// When the list's transcript mode is disabled, the new message is
							// counted on the unread badge; otherwise the count is reset and the
							// badge hidden.
							if (lvChatRecord.getTranscriptMode() == ContentListView.TRANSCRIPT_MODE_DISABLED) {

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
						}
					}
				}

				if ("com.telvanex.main.action.SEND_MSG_STATUS_CHANGE".equals(action)) {

					String status = intent.getStringExtra("SEND_MSG_STATUS");
					String guid = intent.getStringExtra("SEND_MSG_STATUS_GUID");
					ImMessage msg = mChatSingleAdapter.getItem(guid);
					// An unknown guid ends onReceive here, so the list is not refreshed.
					if (null == msg)
						return;

					// The new flag comes straight from the intent, and the display parts are
					// rebuilt to match it.
					msg.setFlag(status);
					msg.clearBaseMessages();
					msg.genBaseMessages();
				}

				// Attachment results mark the file in the adapter by name; every other action,
				// including the voice, delete and recall actions, falls through to the final
				// notifyDataSetChanged.
				if ("com.telvanex.main.action.FILE_REQUEST_SUCCESS".equals(action)) {

					String fileId = intent.getStringExtra("filename");
					mChatSingleAdapter.setSuccessAttach(fileId);
				} else if ("com.telvanex.main.action.FILE_REQUEST_ERROR".equals(action)) {

					String fileId = intent.getStringExtra("filename");
					mChatSingleAdapter.setErrorAttach(fileId);
				} else {

					mChatSingleAdapter.notifyDataSetChanged();
				}
			}
		}
	};
}
