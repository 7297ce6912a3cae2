/*
 * Shows the details of a newly created enterprise, then logs the user in again and restarts the
 * app. initView inflates the header and body components into two layouts, fills the name, website,
 * phone and address from the "ent_info" JSON parameter, and opens a dialog that cannot be
 * cancelled. The dialog's confirm button, the back and home views and the back key all call
 * autoLogin. autoLogin logs in with the saved account and password, saves the refreshed settings
 * and restarts the app. The isLogin flag keeps these triggers from starting a second login while
 * one is pending.
 */
package com.telvanex.main.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.EnterpriseInfo;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateEntSucFragment  extends WeWidget   {
	private SettingsManager mSettingsManager;
	private LinearLayout llHeader;
	private LinearLayout llBody;
	private View back;
	private View home;
	private WeImage entLogo;
	private WeImage scanCode;
	private WeText entName;
	private WeText entAddr;
	private WeText entMobile;
	private WeText entWebsite;
	private EnterpriseInfo info;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_suc_ent;
	}
	
    

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
    	mSettingsManager = SettingsManager.getInstance(getActivity());
    	llHeader = (LinearLayout)findViewById(R.id.llHeader);
    	llBody = (LinearLayout)findViewById(R.id.llBody);
    	Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for (Component cmp : widgetCustoms) {
			// The child components get the app id resolved from the component and arguments, while
			// the inflate calls below pass mAppId.
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}
		Component headerCmp = components.get("save_ent_header");
		InflaterManager instance = InflaterManager.getInstance(getActivity());
		instance.inflate(getActivity(), headerCmp, mAppId, llHeader, null);
		
		Component bodyCmp = components.get("save_ent_body");
		instance.inflate(getActivity(), bodyCmp, mAppId, llBody, null);
		
		back = findViewById(Utils.generateId("back"));
		home = findViewById(Utils.generateId("home"));
		entLogo = (WeImage) findViewById(Utils.generateId("ent_logo"));
		scanCode = (WeImage) findViewById(Utils.generateId("scancode"));
		entName = (WeText) findViewById(Utils.generateId("ent_name"));
		entAddr = (WeText) findViewById(Utils.generateId("ent_addr"));
		entMobile = (WeText) findViewById(Utils.generateId("ent_mobile"));
		entWebsite = (WeText) findViewById(Utils.generateId("ent_website"));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoLogin();
			}
		});
		
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				autoLogin();
			}
		});
		// setData must run before showDialog, because the dialog message reads info.geteName().
		// Without an "ent_info" that parses, the message names no enterprise.
		setData();
		showDialog();
    }
	
	@Override
	public boolean onBackPressed() {
		// Returning true consumes the back press, so the screen is not simply left and the login
		// runs instead.
		autoLogin();
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void setData() {
		try {
			Bundle param = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
			if (param != null) {
				String data = param.getString("ent_info");
				if (data != null) {
					JSONObject object = new JSONObject(data);
					if (object != null) {
						info = SnsUtil.getEnterpriseInfo(object);
						String name = info.geteName();
						String website = info.getEwww();
						String phone = info.getTelephone();
						String address = info.getAddr();
						
						// Each empty or null field is set to "", so no value left in the inflated
						// layout stays on screen.
						if (!WeUtils.isEmptyOrNull(name)) {
							entName.setValue(name);
						} else {
							entName.setValue("");
						}
						
						if (!WeUtils.isEmptyOrNull(website)) {
							entWebsite.setValue(website);
						} else {
							entWebsite.setValue("");
						}
						
						if (!WeUtils.isEmptyOrNull(phone)) {
							entMobile.setValue(phone);
						} else {
							entMobile.setValue("");
						}
						
						if(!WeUtils.isEmptyOrNull(address)){
							entAddr.setValue(address);
						} else {
							entAddr.setValue("");
						}
					}
				}
			}
		} catch (Exception e) {
			// A JSON parse failure is only logged; the fields stay unset and info may stay null,
			// which showDialog allows for.
			e.printStackTrace();
		}
	}
	
	/**
	 * Set when a login starts and cleared in onHttpFinish, so repeated taps or back presses start
	 * only one login at a time.
	 */
	private boolean isLogin;
	private void autoLogin() {
		if(!isLogin) {
			isLogin = true;
			AppManager.getInstance(getActivity());
			final LoginSettings ls = AppManager.getLoginSettings();
			String loginAccount = ls.getLoginAccount();
			String pwd = ls.getLoginPassword();
			
			LoginHelper.loginSNS(getActivity(), loginAccount, pwd, null, new IHttpResponse() {

				@Override
				public void onHttpStart() {
					// The progress dialog is shown only while the fragment is attached, since
					// getActivity and getString need it.
					if (isAdded()) {
						BaseActivity activity = (BaseActivity) getActivity();
						activity.showProgressDialog(getString(R.string.txt_logining_new_config), false);
					}
				}

				@Override
				public void onHttpSuccess(JSONObject response) {
					// The response is merged into the login settings, and the app restarts only
					// after the save callback reports that they are stored.
					ls.refreshData(response);
					LoginHelper.saveLoginSettings(ls, new LoginHelper.ISaveCall() {
						@Override
						public void onSaved() {
							try {
								// If the restart throws, an error toast is shown and the progress
								// dialog is closed.
								WeUtils.restartApp(getActivity());
							} catch (Exception e) {
								MainService.toast(getString(R.string.txt_login_error), Gravity.BOTTOM);
								closeProgressDialog();
							}
							closeProgressDialog();
						}
					});
				}

				@Override
				public void onHttpFailure(JSONObject response) {
					if (!isAdded()) {
						return;
					}
					String msg;
					// A server "msg" wins. Otherwise returncode "0002" means wrong account or
					// password, and any other failure shows the general login error.
					if (response != null && !TextUtils.isEmpty(msg = response.optString("msg"))) {
						MainService.toast(msg, Gravity.BOTTOM);
					} else if (response != null && !TextUtils.isEmpty(response.optString("returncode"))) {
						if (response.optString("returncode").equals("0002")) {
							MainService.toast(getString(R.string.txt_account_or_pwd_error), Gravity.BOTTOM);
						} else {
							MainService.toast(getString(R.string.txt_login_error), Gravity.BOTTOM);
						}
					} else {
						MainService.toast(getString(R.string.txt_login_error), Gravity.BOTTOM);
					}
					((BaseActivity) getActivity()).closeProgressDialog();
				}

				@Override
				public void onHttpFinish() {
					if (isAdded()) {
						((BaseActivity) getActivity()).closeProgressDialog();
					}
					// Cleared whether the login succeeded or failed, so a later trigger can try
					// again.
					isLogin = false;
				}
			});
		}
		
	}
	
	private void showDialog() {
		// The dialog cannot be cancelled, so it leaves only through confirm, and confirm always
		// starts autoLogin.
		new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.txt_apply_yes_title))
		.setMessage(getActivity().getString(R.string.txt_add_company_content, info == null ? "" : info.geteName()))
		.setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				autoLogin();
			}
		})
		.setCancelable(false)
		.create().show();
	}
}
