/*
 * Shows a detail screen for one micro account passed in the fragment arguments, and lets the user
 * follow or unfollow it, pin it to the home page, open its messages, clear its messages or plugin
 * cache, and unbind it. The screen first draws from the cached account and the "key_type"
 * argument, then corrects itself from two asynchronous sources: a follow-status check on the
 * server and a fresh account fetch that also updates local storage. Follow state lives in mType,
 * which the click handler reads and the HTTP callbacks rewrite. Every visibility change for the
 * follow-dependent rows goes through attentAccount, unAttentAccount or changeFollow, posted to the
 * UI thread.
 */
package com.telvanex.main.fragment.im.microaccount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Function;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.microaccount.MicroAccountDetailActivity;
import com.telvanex.main.activity.im.microaccount.MicroHistoryMsgActivity;
import com.telvanex.main.activity.im.microaccount.MicroMessageActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.listener.LoadDataCallback;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.model.popup.FafaMsgPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;

import java.io.File;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;

/**
 * 微型时光详细信息
 *
 */
public class MicroAccountDetailFragment extends WeWidget {

	/**
	 * Not yet followed: the follow button offers to follow, and the home-page and plugin rows are
	 * hidden.
	 */
	public static final int TYPE_FOLLOW = 0;//未关注
	
	/**
	 * Already followed: the follow button offers to cancel, and the home-page and message rows are
	 * shown.
	 */
	public static final int TYPE_FOLLOW_CANCEL = 1;//已关注
	
	/**
	 * Message body sent over XMPP to the account's bare id when the user confirms unbinding.
	 */
	private static final String UNBIND_OPENID_TEXT = "_unbind_openid_biz_";
	
	/**
	 * Account shown by this screen, read from the arguments under the MicroAccount class name;
	 * most handlers read its bare id or account string.
	 */
	private MicroAccount mMicroAccount;
	
	private LinearLayout llAddHome;
	private LinearLayout llAdd_Msg;
	private View split1;
	private TextView txtIntroduction;
	private TextView txtName;
	private TextView txtMicAct;
	private Button btnFollow;
	private ImageView ivHead;
	
	/**
	 * Plugin-cache row, visible only while followed and when the account's micro_use is "1".
	 */
	private RelativeLayout rlClearPlugin;
	
	/**
	 * Current follow state, either TYPE_FOLLOW or TYPE_FOLLOW_CANCEL; btnFollowClick reads it to
	 * choose follow or cancel, and the HTTP callbacks update it.
	 */
	private int mType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mMicroAccount = getArguments().getParcelable(MicroAccount.class.getName());
		// When no account is passed, mType keeps the int default 0, which equals TYPE_FOLLOW.
		if (mMicroAccount != null) {
			mType = getArguments().getInt("key_type", TYPE_FOLLOW);
		}
	}

	@Override
	protected void initView(LayoutInflater mInflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(mInflater, container, savedInstanceState);
		
		initHeader();
		
		llAdd_Msg = (LinearLayout) findViewById(R.id.llAdd_Msg);
		llAddHome = (LinearLayout) findViewById(R.id.llAddHome);
		split1 = findViewById(R.id.split1);
		txtIntroduction = (TextView) findViewById(R.id.txtIntroduction);
		txtName = (TextView) findViewById(R.id.txtName);
		txtMicAct = (TextView) findViewById(R.id.txtMicAct);
		btnFollow = (Button) findViewById(R.id.btnFollow);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		rlClearPlugin = (RelativeLayout) findViewById(R.id.rlClearPlugin);
		
		txtIntroduction.setText(mMicroAccount.getIntroduction());
		txtName.setText(mMicroAccount.getActName());
		txtMicAct.setText(mMicroAccount.getEshortName());
		
		// Initial state comes from the arguments only; getAttentMicroAccount may later overwrite
		// it with the server's answer.
		if (mType == TYPE_FOLLOW_CANCEL) {
			attentAccount();
		}else {
			unAttentAccount();
			// The button stays hidden for an unfollowed account until the server check returns and
			// makes it visible.
			btnFollow.setVisibility(View.GONE);
		}
		
		// The two fixed system accounts never show the follow button or the message rows;
		// getAttentMicroAccount repeats this check because it sets visibility again.
		if ("system@company.example".equals(mMicroAccount.getAccount())
				|| "assistant@company.example".equals(mMicroAccount.getAccount())) {
			btnFollow.setVisibility(View.GONE);
			llAdd_Msg.setVisibility(View.GONE);
		}
		// A concern approval of "0" means the follow button is never offered and the server is not
		// asked for follow status.
		if ("0".equals(mMicroAccount.getConcernApproval())) {
			btnFollow.setVisibility(View.GONE);
		}else {
			getAttentMicroAccount(mMicroAccount.getAccount());
		}
		
		// Runs after the texts are set from the cached account, so the screen shows cached data
		// first and the fetched logo replaces it later.
		refreshMicroAccount();
		showLogo(mMicroAccount.getLogoPathBig());
		
		// Each id registered here must have a matching case in onClick; unmatched ids fall to the
		// empty default.
		setOnClickListener(R.id.llAddHome);
		setOnClickListener(R.id.llMsg1);
		setOnClickListener(R.id.llMsg2);
		setOnClickListener(R.id.llClearMsg);
		setOnClickListener(R.id.llClear1);
		setOnClickListener(R.id.btnUnbind);
		setOnClickListener(R.id.btnFollow);
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.llAddHome:
			btnAddHome();
			break;
		case R.id.llMsg1:
			btnReviewMsgClick();
			break;
		case R.id.llMsg2:
			btnHistoryMsgClick();
			break;
		case R.id.llClearMsg:
			btnClearMsg();
			break;
		case R.id.llClear1:
			btnClearPluginClick();
			break;
		case R.id.btnUnbind:
			btnUnbindClick();
			break;
		case R.id.btnFollow:
			btnFollowClick();
			break;

		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_microaccount_detail;
	}

	private void initHeader() {
		ViewStub viewHeaderStub = (ViewStub) findViewById(R.id.viewStubHeader);
		DefaultHeader header = new DefaultHeader();
		// The header is built from the "key_app_id" argument, and the title is set only when
		// genHeader reports that a header is shown.
		boolean isDisplay = header.genHeader(getActivity(), getComponent(),
				getArguments().getString("key_app_id"), viewHeaderStub);
		if (isDisplay) {
			header.setTitleContent(getString(R.string.txt_microaccount_details));
		}
	}
	
	public void btnFollowClick() {
		if (mType == TYPE_FOLLOW) {
			follow();
		}else {
			cancelFollow();
		}
	}

	public void btnAddHome() {
		PopupManager pm = PopupManager.getInstance(getActivity());
		SQLiteManager mSqLiteManager = SQLiteManager.getInstance(getActivity());
		// An existing FafaMsgPopup keyed by this account's bare id means the account is already on
		// the home page.
		Popup pop = pm.findPopup(mMicroAccount.getBareid(), Popup.getType(FafaMsgPopup.class));
		if (pop == null) {
			// Counts home-page message popups for accounts that share this account's micro_use
			// value, joining accounts to popups on bareid = id.
			String sql = "select count(1) from micro_account a,popups b where a.bareid=b.id and a.micro_use=? and b.type=?";
			int count = PopupDao.getMicroCount(SQLiteManager.getInstance(getActivity()), sql,
					new String[]{mMicroAccount.getMicroUse(), Popup.getType(FafaMsgPopup.class)});
			// At most five per micro_use value: with five already pinned, the sixth is refused
			// with a toast and nothing is saved.
			if (count >= 5) {
				MainService.toast(getString(R.string.txt_add_up_to_5_a));
				return;
			}
			Popup pop1 = new FafaMsgPopup(mMicroAccount.getBareid());
			pop1.setDate(System.currentTimeMillis());
			pop1.setOperationTime(System.currentTimeMillis());
			pop1.setContentTitle(mMicroAccount.getActName());
			// The popup is added to the in-memory PopupManager list and also saved through
			// PopupDao, so it appears at once and also persists.
			pm.addPopup(pop1);
			pm.notifyDataSetChanged();
			mSqLiteManager.save(PopupDao.class, pop1);
			MainService.toast(getString(R.string.txt_add_success));
		} else {
			MainService.toast(getString(R.string.txt_home_page_already_exists));
		}
	}

	/**
	 * 回顾消息
	 */
	public void btnReviewMsgClick() {
		MappManager mappManager = MappManager.getInstance(getActivity());
		String appId = WeUtils.getAppId(getComponent(), getArguments());
		// If the app defines "telvanex_system_publicmsglist", it is opened through BaseActivity, and
		// its parameters go through MappManager.setParam rather than intent extras. Otherwise
		// MicroMessageActivity is used.
		Function function = mappManager.getFunction(appId, "telvanex_system_publicmsglist");
		if (function != null) {
			Intent intent = new Intent(getActivity(), BaseActivity.class);
			intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
			Bundle data = new Bundle();
			data.putString("__KEY__APPID__", appId);
			data.putString("__KEY__FUNID__", function.getFunctionid());
			intent.putExtra("__KEY__DATA__", data);
			Bundle params = new Bundle();
			params.putString("micro_id", mMicroAccount.getBareid());
			params.putString("key_window_model", String.valueOf(1));
			mappManager.setParam(appId, function.getFunctionid(), params);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), MicroMessageActivity.class);
			intent.putExtra("chat_id", mMicroAccount.getBareid());
			intent.putExtra("key_window_model", 1);
			intent.putExtra(MicroAccountDetailActivity.class.getName(), mMicroAccount.getActName());
			startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
		}
	}

	public void btnHistoryMsgClick() {
		Intent intent = new Intent(getActivity(), MicroHistoryMsgActivity.class);
		// Unlike the review screen, which receives the bare id string, this passes the whole
		// parcelable MicroAccount under "chat_id".
		intent.putExtra("chat_id", mMicroAccount);
		startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
	}

	public void btnClearMsg() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.txt_dialog_title)
				.setMessage(R.string.txt_clear_mirc_msg_submit)
				.setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes every stored message row whose msg_bareid is this account's bare
						// id, then broadcasts so open message lists reload.
						SQLiteManager.getInstance(getActivity()).delete(ImMessageDao.class, "msg_bareid=?",
								new String[] { mMicroAccount.getBareid() });
						WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.REFRESH_MICR_MSG"));
						MainService.toast(getString(R.string.txt_clear_mirc_msg_finish));
					}
				}).setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public void btnClearPluginClick() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.txt_dialog_title)
				.setMessage(R.string.txt_clear_plugin_tip1)
				.setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DirManager dm = DirManager.getInstance(WeApp.get());
						AppManager am = AppManager.getInstance(getActivity());
						String pathPlugin = dm.getPath(am.getJid(), "plugin");
						// The plugin folder is named by the local part of the bare id from Smack's
						// parseName: for "news@host" the path is the current user's plugin
						// directory followed by "/news".
						String path = String.format("%s/%s", pathPlugin, StringUtils.parseName(mMicroAccount.getBareid()));
						WeUtils.deleteDir(new File(path));
						MainService.toast(getString(R.string.txt_clear_cache));
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public void btnUnbindClick() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.txt_dialog_title)
				.setMessage(R.string.txt_unbind_openid_tip1)
				.setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Message msg = new Message(mMicroAccount.getBareid());
							msg.setBody(UNBIND_OPENID_TEXT);
							// A RemoteException from the service call shows the failure toast
							// instead; the dialog is dismissed in both cases.
							MainService.getService().sendPacket(msg);
							MainService.toast(getString(R.string.txt_unbind_openid_tip2));
						} catch (RemoteException e) {
							MainService.toast(getString(R.string.txt_unbind_openid_tip3));
							e.printStackTrace();
						}
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.txt_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * 关注服务号
	 */
	private void follow() {
		((BaseActivity)getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
		// Both follow and cancelFollow send only the account string under "microaccount".
		DsParam param = new DsParam.Factory()
			.add("microaccount", mMicroAccount.getAccount())
			.create();
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpStart() {
				
			}
			
			@Override
			public void onHttpSuccess(JSONObject response) {
				// Only an approval value of "1" counts the follow as complete; any other value
				// shows the "submitted" toast and leaves mType, local data and the UI unchanged.
				if ("1".equals(mMicroAccount.getConcernApproval())) {
					// The account row is saved locally and a MICROACCOUNT_CHANGED broadcast with
					// follow=true is sent before the UI update, which happens only while the
					// fragment is attached.
					SQLiteManager.getInstance(getActivity()).save(MicroAccountDao.class, mMicroAccount);
					Intent intent = new Intent("com.telvanex.main.action.MICROACCOUNT_CHANGED");
					intent.putExtra(MicroAccount.class.getName(), mMicroAccount);
					intent.putExtra("follow", true);
					WeUtils.sendBroadcast(intent);
					mType = TYPE_FOLLOW_CANCEL;
					if (isAdded()) {
						changeFollow();
						MainService.toast(getString(R.string.txt_microaccount_follow_success));
					}
				}else {
					if (isAdded()) {
						MainService.toast(getString(R.string.txt_microaccount_follow_submit));
					}
				}
			}
			
			@Override
			public void onHttpFinish() {
				// The progress dialog opened when the request started is closed here, and only
				// while the fragment is still attached to an activity.
				if (isAdded()) {
					((BaseActivity)getActivity()).closeProgressDialog();
				}
			}
			
			@Override
			public void onHttpFailure(JSONObject response) {
				if (isAdded()) {
					MainService.toast(getString(R.string.txt_microaccount_follow_failed));
				}
			}
		};
		RestClientHelper.post(param, "/interface/microaccount/atten", response);
	}
	
	/**
	 * 取消关注服务号
	 */
	private void cancelFollow() {
		((BaseActivity)getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
		DsParam param = new DsParam.Factory()
			.add("microaccount", mMicroAccount.getAccount())
			.create();
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpStart() {
				
			}
			
			@Override
			public void onHttpSuccess(JSONObject response) {
				// Local cleanup runs whether or not the fragment is attached. It removes the account
				// row, and also the home popup from both the database and PopupManager if one exists.
				SQLiteManager sm = SQLiteManager.getInstance(WeApp.get());
				PopupManager pm = PopupManager.getInstance(WeApp.get());
				sm.delete(MicroAccountDao.class, "account=?", new String[]{mMicroAccount.getAccount()});
				Popup pop = pm.findPopup(mMicroAccount.getBareid(), Popup.getType(FafaMsgPopup.class));
				if (pop != null) {
					sm.delete(PopupDao.class, "id=? and type=?", new String[]{mMicroAccount.getBareid(), pop.getPopupType()});
					pm.remove(pop);
					pm.notifyDataSetChanged();
				}
				if (isAdded()) {
					MainService.toast(getString(R.string.txt_microaccount_follow_cancel_success));
				}
				// After a successful cancel, the broadcast carries follow=false and the hosting
				// MicroAccountDetailActivity is finished, so the screen closes instead of
				// redrawing.
				mType = TYPE_FOLLOW;
				Intent intent = new Intent("com.telvanex.main.action.MICROACCOUNT_CHANGED");
				intent.putExtra(MicroAccount.class.getName(), mMicroAccount);
				intent.putExtra("follow", false);
				WeUtils.sendBroadcast(intent);
				ApplicationManager.getApplicationManager().finishActivity(MicroAccountDetailActivity.class);
			}
			
			@Override
			public void onHttpFinish() {
				if (isAdded()) {
					((BaseActivity)getActivity()).closeProgressDialog();
				}
			}
			
			@Override
			public void onHttpFailure(JSONObject response) {
				if (isAdded()) {
					MainService.toast(getString(R.string.txt_microaccount_follow_cancel_failed));
				}
			}
		};
		RestClientHelper.post(param, "/interface/microaccount/cancel", response);
	}
	
	private void changeFollow() {
		// Posted to the UI thread so it can be called from the HTTP success callback; apart from
		// the two follow layouts it also refreshes the short name.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//关注
				if (mType == TYPE_FOLLOW) {
					btnFollow.setBackgroundResource(R.drawable.microaccount_unattend_bg);
					btnFollow.setText(getText(R.string.txt_follow));
					llAddHome.setVisibility(View.GONE);
					split1.setVisibility(View.GONE);
				} else {
					btnFollow.setBackgroundResource(R.drawable.microaccount_attend_bg);
					btnFollow.setText(getText(R.string.txt_follow_cancel));
					if ("1".equals(mMicroAccount.getMicroUse())) {
						rlClearPlugin.setVisibility(View.VISIBLE);
					} else {
						rlClearPlugin.setVisibility(View.GONE);
					}
					llAddHome.setVisibility(View.VISIBLE);
					split1.setVisibility(View.VISIBLE);
					llAdd_Msg.setVisibility(View.VISIBLE);
				}
				txtMicAct.setText(mMicroAccount.getEshortName());
			}
		});
	}
	
	private void refreshMicroAccount() {
		// The fetch runs on the cached thread pool; its callbacks touch the database and
		// PopupManager, and the logo update goes back to the UI thread through showLogo.
		ThreadPoolHelper.getInstance().execInCached(new Runnable() {
			@Override
			public void run() {
				WeUtils.getMicroAccountById(mMicroAccount.getBareid(), new LoadDataCallback() {
					@Override
					public void onSuccess(Object obj) {
						MicroAccount ma = (MicroAccount) obj;
						SQLiteManager sm = SQLiteManager.getInstance(getActivity());
						PopupManager pm = PopupManager.getInstance(getActivity());
						//更新本地数据
						WeUtils.checkMicroAccount(mMicroAccount.getBareid(),new LoadDataCallback(){
							@Override
							public void onSuccess(Object obj) {
								sm.save(MicroAccountDao.class, ma);
							}
							@Override
							public void onFailed(Object obj) {
							}
						} );
						//更新
						Popup po = pm.findPopup(ma.getBareid(), Popup.getType(FafaMsgPopup.class));
						if (po != null) {
							// The pinned popup's title is rewritten and saved only when the
							// account name has changed; the popup list is notified whenever a
							// popup exists.
							if (!ma.getActName().equals(po.getContentTitle())) {
								po.setContentTitle(ma.getActName());
								sm.save(PopupDao.class, po);
							}
							pm.notifyDataSetChanged();
						}
						// isAdded guards showLogo because the fetch can finish after the fragment
						// has been detached.
						if (isAdded()) {
							showLogo(ma.getLogoPathBig());
						}
					}

					@Override
					public void onFailed(Object obj) {

					}
				});
			}
		});
	}
	
	private void showLogo(final String imageUri){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The rounded default head is shown immediately and also passed as the loading and
				// failure image, so the view never goes blank while the remote logo loads.
				Bitmap bit = WeUtils.getRoundedCornerBitmap(
						BitmapFactory.decodeResource(getResources(),R.drawable.default_public_head), UILHelper.roundPixels);
				ivHead.setImageBitmap(bit);
				UILHelper.displayImageOriginal(imageUri, ivHead, new BitmapDrawable(bit), new BitmapDrawable(bit),true);
			}
		});
   	}

	private void attentAccount() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnFollow.setBackgroundResource(R.drawable.microaccount_attend_bg);
				// Setting the text needs the fragment's resources, so it is guarded by isAdded;
				// background and visibility changes are not.
				if (isAdded()) {
					btnFollow.setText(getText(R.string.txt_follow_cancel));
				}
				llAddHome.setVisibility(View.VISIBLE);
				split1.setVisibility(View.VISIBLE);
				llAdd_Msg.setVisibility(View.VISIBLE);
				// The plugin-cache row is offered only when micro_use is "1".
				if ("1".equals(mMicroAccount.getMicroUse())) {
					rlClearPlugin.setVisibility(View.VISIBLE);
				} else {
					rlClearPlugin.setVisibility(View.GONE);
				}
			}
		});
	}

	private void unAttentAccount() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btnFollow.setBackgroundResource(R.drawable.microaccount_unattend_bg);
				if (isAdded()) {
					btnFollow.setText(getText(R.string.txt_follow));
				}
				llAddHome.setVisibility(View.GONE);
				split1.setVisibility(View.GONE);
				// Unlike attentAccount, this does not touch llAdd_Msg, so the message rows keep
				// their current visibility.
				rlClearPlugin.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * 判断是否已经关注了微时光账号
	 */
	private void getAttentMicroAccount(String accout) {
		DsParam param = new DsParam.Factory().add("microaccount", accout).create();
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpStart() {
				
			}
			
			@Override
			public void onHttpSuccess(JSONObject response) {
				// optString returns an empty string rather than null when "isatten" is missing, so
				// the null check always passes, and a missing flag counts as followed because only
				// "0" means not followed.
				String attentFlag = response.optString("isatten");
				if(attentFlag!=null){
					if("0".equals(attentFlag)){
						mType = TYPE_FOLLOW;
						unAttentAccount();
					}else{
						mType = TYPE_FOLLOW_CANCEL;
						attentAccount();
					}
					// Shows the follow button that initView may have hidden, except for the two
					// system accounts.
					if (!"system@company.example".equals(mMicroAccount.getAccount()) && !"assistant@company.example".equals(mMicroAccount.getAccount())) {
						btnFollow.setVisibility(View.VISIBLE);
					}else {
						btnFollow.setVisibility(View.GONE);
						llAdd_Msg.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onHttpFinish() {
				
			}
			
			@Override
			public void onHttpFailure(JSONObject response) {
				if (isAdded() && response != null) {
					// When the response has no "returncode", the default is -1; only code 9999
					// shows the server's "msg" text, and any other failure is silent.
					int code = response.optInt("returncode", -1);
					if (code == 9999) {
						MainService.toast(response.optString("msg"));
					}
				}
			}
		};
		RestClientHelper.post(param, "/interface/microaccount/checkatten", response);
	}
	
}
