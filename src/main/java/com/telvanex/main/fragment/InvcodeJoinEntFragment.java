/*
 * Lets a user join an enterprise by typing an invitation code, then logs in again so the app
 * restarts with that enterprise's settings. initView inflates two configured templates into the
 * header and body, then finds the code field and save button they contain and wires the button to
 * joinByInvcode. joinByInvcode posts the code. On success it updates the login settings, copies
 * the returned enterprise data into the button's click params under "ent_info" and shows a
 * confirmation dialog whose button calls autoLogin. autoLogin logs in with the stored account and
 * password, saves the refreshed settings and restarts the app. The isSave and isLogin flags stop a
 * second request of either kind while one is in flight.
 */
package com.telvanex.main.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.Params;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.DSRPHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InvcodeJoinEntFragment extends WeWidget{
	private LinearLayout llHeader;
	private LinearLayout llBody;
	private InputMethodManager im;
	/**
	 * Code input from the inflated body template, found by generated id.
	 */
	private EditText invcode;
	/**
	 * Save button from the template; after a successful join, its component's click params carry
	 * the enterprise data.
	 */
	private WeText entSave;
	/**
	 * True from sending the join request until onHttpFinish, so taps in between are ignored.
	 */
	private boolean isSave;
	/**
	 * True from starting the re-login until its onHttpFinish, so a repeat call is ignored.
	 */
	private boolean isLogin;
	/**
	 * Enterprise name from the join response, inserted into the confirmation dialog's message.
	 */
	private String ename;
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		llHeader = (LinearLayout) findViewById(R.id.llHeader);
		llBody = (LinearLayout) findViewById(R.id.llBody);
		// Each widgetcustom child gets this widget's app id and is keyed by its id attribute, so
		// the header and body templates can be picked out below; a later child with the same id
		// replaces an earlier one.
		Component[] cmps = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> widgetValues = new HashMap<String, Component>();
		for (Component cmp : cmps) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			widgetValues.put(cmp.getAttribute("id"), cmp);
		}
		Component cmp = widgetValues.get("invcode_input_header");
		InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
		inflaterManager.inflate(getActivity(), cmp, mAppId, llHeader, null);
		cmp = widgetValues.get("invcode_input_body");
		inflaterManager.inflate(getActivity(), cmp, mAppId, llBody, null);
		// These views exist only inside the inflated templates, so the lookups must come after
		// both inflate calls.
		entSave = (WeText) findViewById(Utils.generateId("ent_save"));
		invcode = (EditText) findViewById(Utils.generateId("invcode"));
		entSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				joinByInvcode();
			}
		});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_invcode_join_ent;
	}
	
	private void joinByInvcode(){
		String code = invcode.getText().toString();
		// Empty input is rejected before the busy flag is set, so it never blocks a later tap.
		if(WeUtils.isEmptyOrNull(code)){
			MainService.toast(R.string.txt_invcode_not_null);
			return;
		}
		
		if(isSave){
			return;
		}
		isSave = true;
		((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_processing_please_wait), false);
		// The code is sent as JSON {"invitecode": code} under "params", after the fixed module
		// parameters for joining by code.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("invitecode", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		DsParam.Factory factory = new DsParam.Factory();
		for (Map.Entry<String, String> entry : DSRPHelper.Module.ENTERPRISE_JOINBYCODE.getParams().entrySet()) {
			factory.add(entry.getKey(), entry.getValue());
		}
		DsParam param = factory.add("params", jsonObj.toString()).create();
		final AppManager manager = AppManager.getInstance(getActivity());
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				// The response can arrive after the fragment is detached; then nothing is updated.
				if (!isAdded()) {
					return;
				}
				JSONObject jsonData = jsonObject.optJSONObject("data");
			
				// The user now has no pending join application and is marked not public ("0");
				// onHttpStart sets the same "0" early and onHttpFailure sets it back to "1".
				manager.getLoginSettings().setJionApply(false);
				manager.getLoginSettings().setPublicUser("0");
			
				try {
					ename = jsonData.getString("ename");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The result is passed on through the button's click definition: an existing
				// ent_info param is overwritten, otherwise one is appended, and if the click has
				// no params a new block is created. The dialog appears only when the button is a
				// Mapp.IDefine with a click definition; otherwise no confirmation or auto login
				// follows.
				if (entSave instanceof Mapp.IDefine) {
					Component componentButton = entSave.getComponent();
					if (componentButton.getClick() != null) {
						String paramName = "ent_info";
						Params.Item item = new Params.Item();
						item.addChild(new Element("paramname", paramName));
						item.addChild(new Element("paramvalue", jsonData.toString()));
						Params temp = componentButton.getClick().getParams();
						boolean exist = false;
						if (temp != null) {
							List<Params.Item> items = temp.getItems();
							for (Params.Item it : items) {
								if (it.getParamName().equals(paramName)) {
									it.setParamValue(jsonData.toString());
									exist = true;
									break;
								}
							}
							if (!exist) {
								temp.addChild(item);
							}
						} else {
							Params params = new Params();
							params.addChild(item);
							componentButton.getClick().addChild(params);
						}
						
						showDialog();
					}
				}
			}

			@Override
			public void onHttpStart() {
				manager.getLoginSettings().setPublicUser("0");
			}

			@Override
			public void onHttpFailure(JSONObject jsonObject) {
				if (isAdded()) {
					if (jsonObject != null && !WeUtils.isEmptyOrNull(jsonObject.optString("msg"))) {
						MainService.toast(jsonObject.optString("msg"));
					} else {
						MainService.toast(R.string.txt_data_upload_los_check_net);
					}
				}
				manager.getLoginSettings().setPublicUser("1");
			}

			@Override
			public void onHttpFinish() {
				// Runs after success or failure, so the button works again; the dialog is closed
				// only while attached.
				isSave = false;
				if (isAdded()) {
					((BaseActivity) getActivity()).closeProgressDialog();
				}
			}
		};
		
		RestClientHelper.post(param, "/interface/dataaccess", response);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Hides the keyboard if it is still open for the code field.
		im.hideSoftInputFromWindow(invcode.getWindowToken(), 0);
		((BaseActivity) getActivity()).closeProgressDialog();
	}
	
	private void showDialog(){
		// The dialog cannot be cancelled, so confirming is the only way out and always leads to
		// autoLogin.
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.txt_apply_yes_title))
		.setMessage(getActivity().getString(R.string.txt_add_company_content,ename))
		.setPositiveButton(R.string.txt_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				autoLogin();
			}
		}).setCancelable(false).create().show();
	}
	
	private void autoLogin() {
		if (isLogin) {
			return;
		}
		isLogin = true;
		AppManager manager = AppManager.getInstance(getActivity());
		final LoginSettings ls = manager.getLoginSettings();
		// Logs in again with the saved credentials so the response carries settings that include
		// the newly joined enterprise.
		String loginId = ls.getLoginAccount();
		String password = ls.getLoginPassword();
		LoginHelper.loginSNS(getActivity(), loginId, password, null, new IHttpResponse() {

			@Override
			public void onHttpStart() {
				if (isAdded()) {
					((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_logining_new_config), false);
				}
			}

			@Override
			public void onHttpSuccess(JSONObject paramJSONObject) {
				// Settings are refreshed from the login response and saved before the restart, so
				// the restarted app reads them; if the restart throws, a login error toast is
				// shown.
				ls.refreshData(paramJSONObject);
				LoginHelper.saveLoginSettings(ls,new LoginHelper.ISaveCall() {

					@Override
					public void onSaved() {
						try {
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
			public void onHttpFailure(JSONObject paramJSONObject) {
				if (!isAdded()) {
					return;
				}
				// A message from the server wins. Otherwise return code "0002" means wrong account
				// or password, and any other failure shows the general login error.
				if(paramJSONObject != null && !TextUtils.isEmpty(paramJSONObject.optString("msg"))){
					MainService.toast(paramJSONObject.optString("msg"), Gravity.BOTTOM);
				} else if(paramJSONObject != null && !TextUtils.isEmpty(paramJSONObject.optString("returncode"))){
					if(paramJSONObject.optString("returncode").equals("0002")){
						MainService.toast(getString(R.string.txt_account_or_pwd_error), Gravity.BOTTOM);
					}else{
						MainService.toast(getString(R.string.txt_login_error), Gravity.BOTTOM);
					}
				}else{
					MainService.toast(getString(R.string.txt_login_error), Gravity.BOTTOM);
				}
				((BaseActivity) getActivity()).closeProgressDialog();
			}

			@Override
			public void onHttpFinish() {
				if (isAdded()) {
					((BaseActivity) getActivity()).closeProgressDialog();
				}
				// Cleared for every outcome, so a later confirm can log in again.
				isLogin = false;
			}
		});
	}
}
