/*
 * Shows an invite-a-workmate screen and fetches an enterprise invitation code on request. initView
 * inflates the configured body template into the container and wires its inv_code_button to
 * getInvcode. getInvcode posts action getinvitecode in module enterprise and writes the returned
 * "data" string into the inv_code text view. The isGet flag stops repeat requests until the
 * current one finishes.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteWorkmateFragment extends WeWidget{
	private InputMethodManager im;
	private LinearLayout llBody;
	private TextView invCodeButton;
	/**
	 * True while an invitation-code request is in flight; cleared in onHttpFinish.
	 */
	private boolean isGet;
	private TextView invCode;
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		llBody = (LinearLayout) findViewById(R.id.container);
		Component[] cmps = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> widgetValues = new HashMap<String, Component>();
		for (Component cmp : cmps) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			widgetValues.put(cmp.getAttribute("id"), cmp);
		}
		Component cmp = widgetValues.get("invite_workmate_body");
		InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
		inflaterManager.inflate(getActivity(), cmp, mAppId, llBody, null);
		// Both views come from the inflated template, so they can only be found after inflate.
		invCode = (TextView) findViewById(Utils.generateId("inv_code"));
		invCodeButton = (TextView) findViewById(Utils.generateId("inv_code_button"));
		invCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getInvcode();
			}
		});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.widget;
	}
	
	private void getInvcode(){
		if(isGet){
			return;
		}
		isGet = true;
		// The activity is captured now so onHttpFinish can close the dialog through it.
		final BaseActivity activity = (BaseActivity)getActivity();
		activity.showProgressDialog(getString(R.string.txt_processing_please_wait), false);
		DsParam param = new DsParam.Factory().add("action", "getinvitecode").add("module", "enterprise").create();
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				if (!isAdded()) {
					return;
				}
				// A success response without a non-empty data string counts as a failure: the
				// server's msg is shown if present, otherwise a generic acquisition error.
				String code = jsonObject.optString("data");
				if(!WeUtils.isEmptyOrNull(code)){
					invCode.setText(code);
				}else{
					if (!WeUtils.isEmptyOrNull(jsonObject.optString("msg"))) {
						MainService.toast(jsonObject.optString("msg"));
					}else{
						MainService.toast(R.string.txt_data_acquisition_failure);
					}
				}
			}

			@Override
			public void onHttpStart() {
				
			}

			@Override
			public void onHttpFailure(JSONObject jsonObject) {
				if (!isAdded()) {
					return;
				}
				if (jsonObject != null && !WeUtils.isEmptyOrNull(jsonObject.optString("msg"))) {
					MainService.toast(jsonObject.optString("msg"));
				} else {
					MainService.toast(R.string.txt_data_acquisition_failure);
				}
			}

			@Override
			public void onHttpFinish() {
				// Runs for either outcome, so the button works again and the progress dialog
				// closes.
				isGet = false;
				activity.closeProgressDialog();
			}
		};
		
		RestClientHelper.post(param, "/interface/data_access", response);
	}
}
