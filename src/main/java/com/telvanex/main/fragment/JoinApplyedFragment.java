/*
 * Shows the user's pending application to join an enterprise and lets them withdraw it. initView
 * inflates the body template, reads a JoinEntInfo parcel stored under "joinapplyed_ent_telvanex"
 * for this app, and fills in logo, name, submit time and a status label. cancelApply posts a
 * request to remove the application for the stored node id. On success it clears the pending flag
 * and the stored parcel, broadcasts a status-change action and finishes the activity. mReceiver
 * listens for that same action and finishes the activity when it arrives.
 */
package com.telvanex.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.DSRPHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.JoinEntInfo;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinApplyedFragment extends WeWidget {
	private LinearLayout llBody;
	private WeImage entHead;
	private WeText entName;
	private WeText entDate;
	private WeText applyStatus;
	private WeText cancelApply;
	/**
	 * True while a withdrawal request is in flight; cleared in onHttpFinish.
	 */
	private boolean isCommit;
	/**
	 * Application details from the stored parcel; stays null when none was stored, and then
	 * cancelApply does nothing.
	 */
	private JoinEntInfo mJoinEntInfo;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		llBody = (LinearLayout) findViewById(R.id.container);
		Component[] cmps = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> widgetValues = new HashMap<String, Component>();
		for (Component cmp : cmps) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			widgetValues.put(cmp.getAttribute("id"), cmp);
		}
		InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
		Component c = widgetValues.get("applyed_body");
		inflaterManager.inflate(getActivity(), c, mAppId, llBody, null);
		// The receiver is registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE");
		Utils.registerReceiver(getActivity(), mReceiver, filter);
		entHead = (WeImage) findViewById(Utils.generateId("ent_head"));
		entName = (WeText) findViewById(Utils.generateId("ent_name"));
		entDate = (WeText) findViewById(Utils.generateId("ent_date"));
		applyStatus = (WeText) findViewById(Utils.generateId("apply_status"));
		cancelApply = (WeText) findViewById(Utils.generateId("cancel_apply"));
		cancelApply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelApply();
			}
		});
		// The parcel is stored under the app id joined with a fixed key; a successful cancel
		// clears the same key by calling setParam with null.
		Bundle bundle = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, "joinapplyed_ent_telvanex"));
		if (bundle != null && bundle.getParcelable("info") != null) {
			mJoinEntInfo = bundle.getParcelable("info");
			applyStatus.setValue(statusToString(mJoinEntInfo.getStatus()));
			
			entName.setValue(mJoinEntInfo.geteName());
			entHead.setValue(mJoinEntInfo.getLogo());

			// The submit time is shown as month-day then 24-hour time (pattern MM-dd HH:mm). The
			// date field is left unset if the string is empty, parsing returns null or formatting
			// gives an empty string.
			String sSubmitDate = mJoinEntInfo.getSubmitDate();
			if (!WeUtils.isEmptyOrNull(sSubmitDate)) {
				Date dSubmitDate = WeUtils.formatDate(sSubmitDate);
				if (dSubmitDate != null) {
					String sDateTime = WeUtils.getStringDateTime(dSubmitDate, "MM-dd HH:mm");
					if (!WeUtils.isEmptyOrNull(sDateTime)) {
						entDate.setValue(sDateTime);
					}
				}
			}
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget;
	}
	
	/**
	 * Maps "0", "-1" and "1" to the apply_no, apply_del and apply_yes strings; any other value,
	 * null included, falls back to the waiting string.
	 */
	private String statusToString(String status){
		String strStatus = "";
		if("0".equals(status)){
			strStatus = getActivity().getString(R.string.txt_apply_no);
		}else if("-1".equals(status)){
			strStatus = getActivity().getString(R.string.txt_apply_del);
		}else if("1".equals(status)){
			strStatus = getActivity().getString(R.string.txt_apply_yes);
		}else{
			strStatus = getActivity().getString(R.string.txt_apply_wait);
		}
		return strStatus;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			
			final String action = intent.getAction();
			if ("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE".equals(action)) {
				AppManager manager = AppManager.getInstance(context);
				LoginSettings ls = manager.getLoginSettings();
				// Finishes the host activity only when login settings exist and the fragment still
				// has an activity.
				if (ls != null && getActivity() != null) {
					getActivity().finish();
				}
			}
		}
	};
	
	private void cancelApply(){
		// Does nothing while a request is running or when no application was loaded.
		if(isCommit || mJoinEntInfo == null){
			return;
		}
		isCommit = true;
		((BaseActivity)getActivity()).showProgressDialog(getString(R.string.txt_processing_please_wait), false);
		JSONObject jsonObj = new JSONObject();
		// The application is identified as JSON {"node_id": ...} under "params", after the fixed
		// module parameters for removing an application.
		try {
			jsonObj.put("node_id", mJoinEntInfo.getNodeId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		DsParam.Factory factory = new DsParam.Factory();
		for (Map.Entry<String, String> entry : DSRPHelper.Module.ENTERPRISE_REMOVEAPPLY.getParams().entrySet()) {
			factory.add(entry.getKey(), entry.getValue());
		}
		DsParam param = factory.add("params", jsonObj.toString()).create();
		IHttpResponse response = new IHttpResponse() {
			@Override
			public void onHttpSuccess(JSONObject jsonObject) {
				AppManager manager = AppManager.getInstance(getActivity());
				// The pending flag and the stored parcel are cleared before the broadcast, so
				// receivers that react to it see the application as withdrawn.
				manager.getLoginSettings().setJionApply(false);
				MappManager.getInstance(getActivity()).setParam(mAppId, "joinapplyed_ent_telvanex", null);
				// Uses the same action that mReceiver is registered for.
				WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE"));
				if (isAdded()) {
					getActivity().finish();
				}
			}

			@Override
			public void onHttpStart() {
				
			}

			@Override
			public void onHttpFailure(JSONObject jsonObject) {
				// Errors are shown only while attached: the server's msg if present, otherwise a
				// check-network toast.
				if (!isAdded()) {
					return;
				}
				if (jsonObject != null && !WeUtils.isEmptyOrNull(jsonObject.optString("msg"))) {
					MainService.toast(jsonObject.optString("msg"));
				} else {
					MainService.toast(R.string.txt_data_upload_los_check_net);
				}
			}

			@Override
			public void onHttpFinish() {
				// Runs for either outcome, so the cancel button works again.
				isCommit = false;
				if (getActivity() != null) {
					((BaseActivity)getActivity()).closeProgressDialog();
				}
			}
		};
		
		RestClientHelper.post(param, "/interface/dataaccess", response);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		((BaseActivity) getActivity()).closeProgressDialog();
		getActivity().unregisterReceiver(mReceiver);
	}
}
