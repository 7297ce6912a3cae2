/*
 * Shows the message-center list of popup entries through PopupAdapter, switching to a "nodata" tip
 * panel when the adapter is empty, and for public users a join-enterprise banner above it.
 * initView finds the views and builds the adapter from the page's "widgetcustom" components, then
 * attaches the adapter, row-click and context-menu handlers and one broadcast receiver, in that
 * order. Broadcasts refresh the list, toggle the offline notice or clear the @me count. Resume and
 * pause tell PopupManager whether this screen is showing through filterAll. Pin and delete changes
 * go through PopupManager and are saved with PopupDao, and a server call sets the LoginSettings
 * join-apply flag that changeJionStatus reads to rebuild the banner.
 */
package com.telvanex.main.fragment.msgcenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.main.Actions;
import com.telvanex.main.R;
import com.telvanex.main.adapter.msgcenter.PopupAdapter;
import com.telvanex.main.common.DSRPHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.msgcenter.BusinessMessageDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.data.dao.sns.WeCircleDao;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.JoinEntInfo;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.popup.CirclePopup;
import com.telvanex.main.model.popup.CustomPopup;
import com.telvanex.main.model.popup.FafaMsgPopup;
import com.telvanex.main.model.popup.JoinEntApplyPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.popup.WeAtMePopup;
import com.telvanex.main.model.popup.WeBusinessPopup;
import com.telvanex.main.model.popup.WeMessagePopup;
import com.telvanex.main.model.sns.Circle;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息中心，popup列表界面
 */
public class MsgCenterFragment extends WeWidget implements View.OnTouchListener{
	
	private ContentListView lvPopup;
	/**
	 * Holds the inflated "nodata" component; checkTip keeps it visible exactly when the adapter is
	 * empty, with lvPopup in the opposite state.
	 */
	private LinearLayout tvTip;
	private PopupAdapter popAdapter;
	/**
	 * Join-enterprise banner templates taken from the page's components by id; either stays null
	 * when the page defines no component with that id, and changeJionStatus then skips inflating
	 * it.
	 */
	private Component joinEnt;
	private Component joinapplyed;
	private LinearLayout llShow;
	private TextView txtNetStatue;
	private String mBareID; 
	// 自定义menu
	private final static int MENU_SET_TO_TOP = 0;
	private final static int MENU_DEL_ONE = 1;
	private final static int MENU_DEL_ALL = 2;
	private final static int MENU_RES = 3;
	private AppManager mAppManager;
	

	
	/**
	 * 消息界面是否含有带消息的项目
	 */
	private void checkTip() {
		// for message center
		if (popAdapter.isEmpty()) {
			// Only the tip's visibility is checked, so both views change only when the tip is in
			// the wrong state; this relies on the two views always being switched together.
			if (tvTip.getVisibility() != View.VISIBLE) {
				lvPopup.setVisibility(View.GONE);
				tvTip.setVisibility(View.VISIBLE);
			}
		} else {
			if (tvTip.getVisibility() != View.GONE) {
				lvPopup.setVisibility(View.VISIBLE);
				tvTip.setVisibility(View.GONE);
			}
		}
	}

	
	/**
	 * 接收系统广播以作处理
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions not matched below, such as GOT_ATNUM or ROLE_CHANGE, fall to the last
			// branch, where a missing "cmd" extra becomes -1 and onSubActMessage ignores it.
			String action = intent.getAction();
			if ("com.telvanex.main.ACTION_POPUPS_CHANGE".equals(action)) {
				popAdapter.notifyDataSetChanged();
				checkTip();// 如果当前戏要的消息面板的数目为0，显示提示
			}
			else if ("com.telvanex.main.action.ACTION_DEL_CHAT_RECORD".equals(action)) {
				PopupManager pm = PopupManager.getInstance(getActivity());
				// Chat-type popups are removed first, and only then is the adapter refreshed and
				// the empty tip rechecked.
				pm.delChatPopup();// 删除会话类型的消息
				popAdapter.notifyDataSetChanged();
				checkTip();// 如果当前戏要的消息面板的数目为0，显示提示
			} else if ("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE".equals(action)) {
				changeJionStatus();
			}else if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				// Shows the offline notice while no network is reported; tapping the notice opens
				// system settings through onClick.
				if(Utils.hasNetwork(context)){
					txtNetStatue.setVisibility(View.GONE);
				}else{
					txtNetStatue.setVisibility(View.VISIBLE);
				}
			}
			else if("com.telvanex.main.action.CONTACT_CHANGED".equals(action)) {
				popAdapter.notifyDataSetChanged();
				checkTip();
			} 
			else {
				int cmd = intent.getIntExtra("cmd", -1);
				onSubActMessage(cmd);
			}
		}
	};



	@Override
	public void onResume() {
		// Tells PopupManager the message screen is in front; onPause and onStop both set it back
		// to false, so the flag is false whichever of them runs.
		super.onResume();
		// 当前在消息界面
		PopupManager.getInstance(getActivity()).filterAll(true);
	}

	/**
	 * 当前离开消息界面
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 当前不在消息界面
		PopupManager.getInstance(getActivity()).filterAll(false);
	}

	@Override
	public void onStop() {
		super.onStop();
		// 当前不在消息界面
		PopupManager.getInstance(getActivity()).filterAll(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; the catch prints it so onDestroy still completes.
			getActivity().unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Adapter positions exclude list headers, e.g. with one header a long press on list
		// position 3 picks adapter item 2.
		Popup p = popAdapter.getItem(info.position - lvPopup.getHeaderViewsCount());
		menu.setHeaderTitle(p.getContentTitle());
		Popup pop = PopupManager.getInstance(getActivity()).findPopup(p.getId(), p.getPopupType());
		// A sortOrder of exactly 10000 marks a pinned popup, so the first item reads "cancel pin"
		// for pinned entries and "pin" otherwise; both share MENU_SET_TO_TOP.
		if (pop.getSortOrder() == 10000) {
			menu.add(0, MENU_SET_TO_TOP, 0, getString(R.string.txt_menu_cancel_set_to_top));
		} else {
			menu.add(0, MENU_SET_TO_TOP, 0, getString(R.string.txt_menu_set_to_top));
		}
		// Join-apply popups get no delete item.
		if (!(pop instanceof JoinEntApplyPopup)) {
			menu.add(0,MENU_DEL_ONE , 0, getString(R.string.remove_chat_popu_info));
		}
		// The back item has no case in onContextItemSelected; choosing it only closes the menu.
		menu.add(0, MENU_RES, 0, getString(R.string.txt_back));

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final PopupManager pm = PopupManager.getInstance(getActivity());
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final Popup p = popAdapter.getItem(info.position - lvPopup.getHeaderViewsCount());
		switch (item.getItemId()) {
		case MENU_SET_TO_TOP:
			Popup pop = pm.findPopup(p.getId(), p.getPopupType());
			// Unpinning resets sortOrder to 0 and puts the operation time back to the popup's own
			// date; pinning sets 10000 and the current time. The popup is then re-added, the list
			// notified and the row saved.
			if (pop.getSortOrder() == 10000) {
				pop.setSortOrder(0);
				pop.setOperationTime(p.getDate());
			} else {
				pop.setSortOrder(10000);
				pop.setOperationTime(System.currentTimeMillis());
			}
			pm.addPopup(pop);
			pm.notifyDataSetChanged();
			SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
			break;
		case MENU_DEL_ONE:
			// Deletion runs only from the confirm button's listener; cancel just dismisses the
			// dialog.
			final DialogSure dialog = new DialogSure(getActivity());
			dialog.setTipMsg(getString(R.string.txt_conversation_delete));
			dialog.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dimissDialog();
				}
			});
			dialog.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dimissDialog();
					pm.delPopup(p);
				}
			});
			break;
		case MENU_DEL_ALL:
			pm.delPopups();
			break;
		}
		// Every menu item is reported as handled.
		return true;
	}


	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// findControl must run first because setData and register use lvPopup and popAdapter,
		// which it creates.
		super.initView(inflater, container, savedInstanceState);
		mAppManager = AppManager.getInstance(getActivity());
		mBareID = mAppManager.getBareAddress(); 
		findControl();
		setData();
		register();
	}
	
	@Override
	public void onClick(View v) {
		// The close button's id is generated at runtime from its name, so it is compared by value
		// rather than through a switch on R.id constants.
		if (v.getId() == Utils.generateId("close_joinent")) {
			llShow.setVisibility(View.GONE);
		}else if(v.getId() == R.id.txtNetStatue){
			Intent intent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(intent);
		}
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_message_center;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// 获取@数目
		SnsManager.getInstance(getActivity()).getAtNumber();
		PopupManager.getInstance(getActivity()).notifyDataSetChanged();

		SnsManager.getInstance(getActivity()).notifyUnReadConvNum("9999");
		// Only a public user of "1" triggers the apply-list request, which later shows the banner;
		// every other value hides it at once.
		if (AppManager.getLoginSettings().getPublicUser().equals("1")) {
			getSubmitApplyList();
		} else {
			llShow.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载控件
	 */
	private void findControl() {
		tvTip = (LinearLayout) findViewById(R.id.tvTip);
		lvPopup = (ContentListView) findViewById(R.id.lvPopup);
		llShow = (LinearLayout) findViewById(R.id.llShow);
		
		txtNetStatue = (TextView) findViewById(R.id.txtNetStatue);
		// Each "widgetcustom" child gets the page's app id and is keyed by its "id" attribute; a
		// repeated id keeps the last component.
		Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for (Component cmp : widgetCustoms) {
			cmp.setAppId(getComponent().getAppId());
			components.put(cmp.getAttribute("id"), cmp);
		}
		lvPopup.setDividerHeight(0);
		// A transparent selector removes the list's press highlight.
		lvPopup.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		popAdapter = new PopupAdapter(getActivity(), components);
		Component nodata = components.get("nodata");
		InflaterManager instance = InflaterManager.getInstance(getActivity());
		instance.inflate(getActivity(), nodata, getComponent().getAppId(), tvTip, null);
		joinEnt = components.get("joinent");
		joinapplyed = components.get("joinapplyed");
		setOnClickListener(txtNetStatue);
	}

	/**
	 * 填充数据
	 */
	private void setData() {
		// Pull-to-refresh is off because the list is fed by broadcasts and PopupManager, not by
		// pulling.
		lvPopup.setPullRefreshEnable(false);
		lvPopup.setAdapter(popAdapter);

	}

	/**
	 * 事件绑定和注册广播
	 */
	private void register() {
		lvPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts the header count, as in the context menu, to map the row to its
				// adapter item.
				Popup pop = popAdapter.getItem(position - lvPopup.getHeaderViewsCount());
				SQLiteManager instance = SQLiteManager.getInstance(getActivity());

				// Before opening, business and system popups mark their stored messages read; a
				// circle popup sets the current circle, from SnsManager's cache or else from the
				// WeCircleDao table.
				if (pop instanceof WeBusinessPopup) {
					BusinessMessageDao.updateUnreadMessage(instance,
							"opera_message");
				} else if (pop instanceof WeMessagePopup) {
					BusinessMessageDao.updateUnreadMessage(instance,
							"system-message");
				} else if (pop instanceof CirclePopup) {
					SnsManager sm = SnsManager.getInstance(getActivity());
					Circle circle = sm.getCircle(pop.getId());
					if (circle == null) {
						circle = (Circle) instance.querySingle(WeCircleDao.class, "circle_id=?",
								new String[] { pop.getId() });
					}
					sm.setCircle(circle);
				}

				MappManager mappManager = MappManager.getInstance(getActivity());
				// Join-apply rows fire the click defined on their "mytask_item" component, if that
				// view is a Mapp.IDefine with a click; otherwise nothing happens.
				if (pop instanceof JoinEntApplyPopup) {
					View v = view.findViewById(Utils.generateId("mytask_item"));
					if (v instanceof Mapp.IDefine) {
						Component cmp = ((Mapp.IDefine) v).getComponent();
						if (cmp.getClick() != null) {
							cmp.getClick().fire(v, null);
						}
					}

				} else if (pop instanceof WeAtMePopup) {

					// @关闭测试，关闭时候没有消息gone掉，改成num赋值0，消息消失
					PopupManager pm = PopupManager.getInstance(getActivity());
					// The @me popup's count is set to 0 and saved rather than removing the popup,
					// so the row stays and its badge disappears.
					Popup popup = pm.findPopup(pop.getId(), Popup.getType(pop.getClass()));
					if (popup != null) {
						popup.setNum(0);
						pm.notifyDataSetChanged();
						SQLiteManager.getInstance(getActivity()).save(PopupDao.class, popup);
					}
					View v = view.findViewById(Utils.generateId("item"));
					if (v instanceof Mapp.IDefine) {
						Component cmp = ((Mapp.IDefine) v).getComponent();
						if (cmp.getClick() != null) {
							cmp.getClick().fire(v, null);
						}
					} else {
						// A row of the default template has no click of its own: the popup's
						// intent opens the @me list.
						startActivity(WeUtils.setAppId(pop.getPopupIntent(), getComponent(), getArguments()));
					}
				} else if (pop instanceof CustomPopup) {
					// Custom popups clear their count the same way but have no fallback: without a
					// component click on "item", the tap only resets the count.
					PopupManager pm = PopupManager.getInstance(getActivity());
					Popup popup = pm.findPopup(pop.getId(), Popup.getType(CustomPopup.class));
					if (popup != null) {
						popup.setNum(0);
						pm.notifyDataSetChanged();
						SQLiteManager.getInstance(getActivity()).save(PopupDao.class, popup);
					}
					View v = view.findViewById(Utils.generateId("item"));
					if (v instanceof Mapp.IDefine) {
						Component cmp = ((Mapp.IDefine) v).getComponent();
						if (cmp.getClick() != null) {
							cmp.getClick().fire(v, null);
						}
					}
				} else {
					// All other popups open their own intent; a popup without an intent does
					// nothing on tap.
					Intent it = pop.getPopupIntent();
					if (it != null) {
						if (pop instanceof WeAtMePopup) {
							it.putExtra("key_conv_type", "at_me");
						}
						if (pop instanceof FafaMsgPopup) {
							// When the app defines the "telvanex_system_publicmsglist" function,
							// the popup opens it in BaseActivity with this popup's id passed as
							// "micro_id", and the return skips the popup's own intent.
							Function function = mappManager.getFunction(mAppId,
									"telvanex_system_publicmsglist");
							if (function != null) {
								Intent intent = new Intent(getActivity(), BaseActivity.class);
								intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
								Bundle data = new Bundle();
								data.putString("__KEY__APPID__", mAppId);
								data.putString("__KEY__FUNID__", function.getFunctionid());
								intent.putExtra("__KEY__DATA__", data);
								Bundle pm=new Bundle();
								pm.putString("micro_id",pop.getId());
								mappManager.setParam(mAppId, function.getFunctionid(), pm);
								startActivity(intent);
								return;
							}
						}
						// Otherwise the popup's intent is started with this page's app id applied
						// from the component and arguments.
						startActivity(WeUtils.setAppId(it, getComponent(), getArguments()));
					}
				}
			}
		});

		// Long presses on rows build the menu in this fragment's onCreateContextMenu.
		lvPopup.setOnCreateContextMenuListener(this);
		// Several of these actions have no branch of their own in mReceiver and reach
		// onSubActMessage through the "cmd" extra.
		IntentFilter filter = new IntentFilter("com.telvanex.main.ACTION_MSGTO_HOME");
		filter.addAction("com.telvanex.main.ACTION_POPUPS_CHANGE");
		filter.addAction("com.telvanex.main.action.GOT_ATNUM");
		filter.addAction("com.telvanex.main.ACTION_MSGTO_SUB");
		filter.addAction("com.telvanex.main.action.STAFFFULL_REFRESH");
		filter.addAction("com.telvanex.main.action.ROLE_CHANGE");
		filter.addAction("com.telvanex.main.action.UPDATE_SELF_STAFF");
		filter.addAction("com.telvanex.main.activity.ActModifyPersonInfo.modify.name");
		filter.addAction("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE");
		filter.addAction("com.telvanex.main.action.ACTION_DEL_CHAT_RECORD");
		filter.addAction("com.telvanex.main.action.CONTACT_CHANGED");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		Utils.registerReceiver(getActivity(), mReceiver, filter);
	}

	private void onSubActMessage(int cmd) {
		// Only CMD_SNS_TO_HOME_CLEAN_ATNUM has a handler. Any other non-negative value leaves pop
		// null and changes nothing.
		if (cmd >= 0) {
			PopupManager pm = PopupManager.getInstance(getActivity());
			Popup pop = null;
			switch (cmd) {
			case Actions.CMD_SNS_TO_HOME_CLEAN_ATNUM: // at 我
				pop = pm.findPopup(WeAtMePopup.AT_ME_ID, Popup.getType(WeAtMePopup.class));
				break;

			}
			// Clears the @me badge count and saves it so the cleared count survives a reload.
			if (pop != null) {
				pop.setNum(0);
				pm.notifyDataSetChanged();
				SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
			}
		}
	}

	// 检测申请入住记录
	private void getSubmitApplyList() {

		// The request parameters are copied entry by entry from the module's fixed parameter map.
		DsParam.Factory factory = new DsParam.Factory();
		for (Map.Entry<String, String> entry : DSRPHelper.Module.ENTERPRISE_SUBMITAPPLYLIST.getParams().entrySet()) {
			factory.add(entry.getKey(), entry.getValue());
		}
		DsParam param = factory.create();

		IHttpResponse response = new IHttpResponse() {

			@Override
			public void onHttpSuccess(JSONObject response) {
				// The response can arrive after the fragment is detached; returning then avoids
				// using getActivity() and views that are no longer attached.
				if (!isAdded()) {
					return;
				}
				JSONArray data = response.optJSONArray("data");
				AppManager.getInstance(getActivity());
				LoginSettings ls = AppManager.getLoginSettings();
				// The first record with status "9" sets the join-apply flag and, when the
				// joinapplyed template exists, stores that record for it; the loop stops there. If
				// no record has status "9", the flag keeps its earlier value, while an empty or
				// missing "data" array clears it.
				if (data != null && data.length() > 0) {
					int size = data.length();
					for (int i = 0; i < size; i++) {
						JSONObject object = data.optJSONObject(i);
						JoinEntInfo joinEntInfo = new JoinEntInfo();
						joinEntInfo.setEno(object.optString("eno"));
						joinEntInfo.seteName(object.optString("ename"));
						joinEntInfo.setLogo(object.optString("logo_path"));
						joinEntInfo.setSubmitDate(object.optString("submit_date"));
						joinEntInfo.setHttp(object.optString("http"));
						joinEntInfo.setNodeId(object.optString("node_id"));
						joinEntInfo.setNodeName(object.optString("node_name"));
						joinEntInfo.setStatus(object.optString("status"));
						joinEntInfo.setWfId(object.optString("wf_id"));
						joinEntInfo.setWfName(object.optString("wf_name"));
						joinEntInfo.setContent(object.optString("content"));
						if ("9".equals(joinEntInfo.getStatus())) {
							if (joinapplyed != null) {
								Bundle bundle = new Bundle();
								bundle.putParcelable("info", joinEntInfo);
								MappManager mappManager = MappManager.getInstance(getActivity());
								mappManager.setParam(mAppId, "joinapplyed_ent_telvanex", bundle);
							}
							ls.setJionApply(true);
							break;
						}
					}
					changeJionStatus();
				} else {
					ls.setJionApply(false);
					changeJionStatus();
				}
			}

			@Override
			public void onHttpStart() {

			}

			@Override
			public void onHttpFinish() {

			}

			@Override
			public void onHttpFailure(JSONObject response) {
				// On failure the banner is redrawn from whatever flag LoginSettings already holds.
				if (!isAdded()) {
					return;
				}
				changeJionStatus();
			}
		};

		// Posted to the dataaccess endpoint; the callbacks above run once the request finishes.
		RestClientHelper.post(param, "/interface/dataaccess", response);
	}

	/**
	 * 更换加入企业模块显示状态
	 */
	private void changeJionStatus() {
		AppManager.getInstance(getActivity());
		LoginSettings ls = AppManager.getLoginSettings();
		// A public user of "0" hides the banner; any other value shows it rebuilt from scratch.
		if (ls.getPublicUser().equals("0")) {
			llShow.setVisibility(View.GONE);
		} else {
			InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
			// Old banner views are removed first so repeated calls from broadcasts and HTTP
			// results do not stack templates.
			llShow.removeAllViews();
			llShow.setVisibility(View.VISIBLE);
			if (ls.isJionApply()) {
				if (joinapplyed != null) {
					inflaterManager.inflate(getActivity(), joinapplyed, mAppId, llShow, null);
				}
			} else {
				if (joinEnt != null) {
					inflaterManager.inflate(getActivity(), joinEnt, mAppId, llShow, null);
				}
			}
			// The close button is bound after inflation because it only exists inside the newly
			// inflated template.
			setOnClickListener(Utils.generateId("close_joinent"));
		}

	}
	 @Override
	    public boolean onTouch(View v, MotionEvent event) {
	        // With a hardware keyboard exposed the view only takes focus; otherwise it takes focus
	        // and the soft keyboard is toggled with forced show. Returning false lets the view's
	        // own touch handling run too.
	        Configuration config = getResources().getConfiguration();
	        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
	            v.requestFocusFromTouch();
	        } else {
	            v.requestFocus();
	            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
	            InputMethodManager.HIDE_IMPLICIT_ONLY);
	        }
	        return false;
	    }


}
