/*
 * Builds an enterprise-creation form from the current component's "widgetcustom" children and
 * sends it when the save button is tapped. initView tags each child with the app id, inflates the
 * header and body children into their containers, and wires the save view to createEnt. createEnt
 * checks the name, blocks repeated taps with isSave, and posts the fields. The callbacks update
 * the login settings, hand the response to the button's click, and finally clear the guard and the
 * progress dialog.
 */
package com.telvanex.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.telvanex.main.R;
import com.telvanex.main.common.DSRPHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form to create an enterprise: name, address, phone and website from the "create_ent_header" and
 * "create_ent_body" components. The save button ("ent_save") registers the enterprise; on success
 * the returned data is put on the button's click as the "ent_info" parameter and the click is
 * fired, which opens SAVEENT.
 */
public class CreateEntFragment extends WeWidget {
	private LinearLayout llHeader;
	private LinearLayout llBody;
	private View entSave;
	/**
	 * True while a registration request is in flight; set in createEnt and cleared in
	 * onHttpFinish.
	 */
	private boolean isSave;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_create_ent;
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		llHeader = (LinearLayout) findViewById(R.id.llHeader);
		llBody = (LinearLayout) findViewById(R.id.llBody);
		Component[] cmps = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for (Component cmp : cmps) {
			// Every child gets the same app id, worked out from this widget's component and its
			// arguments.
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			// Keyed by the "id" attribute; a later child with the same id replaces an earlier one.
			components.put(cmp.getAttribute("id"), cmp);
		}
		InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
		inflaterManager.inflate(getActivity(), components.get("create_ent_header"), mAppId, llHeader, null);
		inflaterManager.inflate(getActivity(), components.get("create_ent_body"), mAppId, llBody, null);
		// Looked up only after both inflate calls, so a save view that comes from the inflated
		// components can be found.
		entSave = findViewById(Utils.generateId("ent_save"));
		entSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createEnt();
			}
		});
	}

	private String getInput(String id) {
		View view = findViewById(Utils.generateId(id));
		// Trimmed, so "  Acme " yields "Acme"; a missing view, or one that is not a TextView,
		// yields an empty string.
		return view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
	}

	private void createEnt() {
		String name = getInput("ent_name");
		if (WeUtils.isEmptyOrNull(name)) {
			MainService.toast(R.string.txt_content_not_null);
			return;
		}
		// Checked after the name, so an empty name still shows its toast during a save; otherwise
		// a tap while a request runs is ignored.
		if (isSave) {
			return;
		}
		isSave = true;
		((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_processing_please_wait), false);
		JSONObject json = new JSONObject();
		try {
			json.put("ename", name);
			json.put("addr", getInput("ent_addr"));
			json.put("telephone", getInput("ent_mobile"));
			json.put("ewww", getInput("ent_website"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		DsParam.Factory factory = new DsParam.Factory();
		// The module's fixed parameters come first; the form fields travel as one JSON string
		// under "params".
		for (Map.Entry<String, String> entry : DSRPHelper.Module.ENTERPRISE_REGISTER.getParams().entrySet()) {
			factory.add(entry.getKey(), entry.getValue());
		}
		DsParam param = factory.add("params", json.toString()).create();
		// Fetched now, while the activity is attached; the callback uses this reference rather
		// than getActivity().
		final AppManager manager = AppManager.getInstance(getActivity());
		RestClientHelper.post(param, "/interface/dataaccess", new IHttpResponse() {
			@Override
			public void onHttpStart() {
			}

			@Override
			public void onHttpSuccess(JSONObject response) {
				// A response that arrives after the fragment has left its activity is dropped and
				// the login settings stay untouched; onHttpFinish still clears the guard.
				if (!isAdded()) {
					return;
				}
				JSONObject data = response.optJSONObject("data");
				if (data == null) {
					MainService.toast(R.string.txt_data_upload_los_check_net);
					return;
				}
				// The creator now belongs to the enterprise: no longer a public user nor an applicant.
				manager.getLoginSettings().setPublicUser("0");
				manager.getLoginSettings().setJionApply(false);
				if (entSave instanceof Mapp.IDefine) {
					Component button = ((Mapp.IDefine) entSave).getComponent();
					if (button.getClick() != null) {
						// Set before firing, so the opened screen receives this response's data.
						putEntInfo(button, data.toString());
						button.getClick().fire(entSave, null);
					}
				}
			}

			@Override
			public void onHttpFailure(JSONObject response) {
				if (isAdded()) {
					// A non-empty "msg" from the server is shown; otherwise, including for a null
					// response, the generic network message is shown.
					if (response != null && !WeUtils.isEmptyOrNull(response.optString("msg"))) {
						MainService.toast(response.optString("msg"));
					} else {
						MainService.toast(R.string.txt_data_upload_los_check_net);
					}
				}
			}

			@Override
			public void onHttpFinish() {
				isSave = false;
				closeProgressDialog();
			}
		});
	}

	/**
	 * Sets the "ent_info" parameter of the button's click, replacing an earlier value.
	 */
	private void putEntInfo(Component button, String value) {
		String paramName = "ent_info";
		Params params = button.getClick().getParams();
		if (params == null) {
			params = new Params();
			button.getClick().addChild(params);
		} else {
			// Only the first item with exactly this name is updated, and the method returns there
			// without adding a new one.
			for (Params.Item it : params.getItems()) {
				if (it.getParamName().equals(paramName)) {
					it.setParamValue(value);
					return;
				}
			}
		}
		Params.Item item = new Params.Item();
		item.addChild(new Element("paramname", paramName));
		item.addChild(new Element("paramvalue", value));
		params.addChild(item);
	}
}
