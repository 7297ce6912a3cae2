/*
 * Lets the user edit a self description of up to 120 characters and save it through the
 * "/interface/dataaccess" endpoint. initView inflates "modi_selfdesc_body", finds the input and
 * save views by generated id, and fills the input from the ConstManager key "SELFDESC". saveDesc
 * checks network and change, disables the clicked view, shows a progress dialog and posts a
 * DsParam. On success, the new text goes into the cached login data and SELFDESC, is broadcast and
 * is passed to any bound click, and the activity finishes. On failure, the view is re-enabled and
 * an error is toasted.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改签名fragment
 */
public class ModiSelfDescFragment extends WeWidget implements IValueGetter{

    private WeText descSave;
    private EditText descInput;
    private AppManager mAppManager;
    private InputMethodManager im;
    private ConstManager constManager;

    private LinearLayout llBody;

    /**
     * Returns the stored SELFDESC value, not the unsaved text in the input; constManager is
     * assigned in initView.
     */
    @Override
    public Object getValue() {
        return constManager.getConst("SELFDESC");
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        mAppManager = AppManager.getInstance(getActivity());
        constManager = ConstManager.getInstance(getActivity());
        im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        llBody = (LinearLayout) findViewById(R.id.container);

        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> map = new HashMap<String, Component>();
        for (Component component : cmps) {
            component.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            map.put(component.getAttribute("id"), component);
        }
        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        Component componentBody = map.get("modi_selfdesc_body");
        inflaterManager.inflate(getActivity(), componentBody, mAppId, llBody, null);

        // descSave is searched in the whole activity's view hierarchy, while descInput is searched
        // through the fragment's own findViewById.
        descSave = (WeText) getActivity().findViewById(Utils.generateId("desc_save"));
        descInput = (EditText) findViewById(Utils.generateId("desc_input"));
        //自定义的签名 长度
        descInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(120)});
        descSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDesc(v);
            }
        });
        // Puts the save button into the ACTIVE css state.
        InflaterManager.getInstance(getActivity()).setCssClass(descSave, Component.State.ACTIVE);
        String desc = ConstManager.getInstance(getActivity()).getConst("SELFDESC");
        // An empty or null stored value leaves the input blank; otherwise the text is set and
        // WeUtils.setTextSelection is applied to it.
        if (!WeUtils.isEmptyOrNull(desc)) {
            descInput.setText(desc);
            WeUtils.setTextSelection(descInput);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    private void saveDesc(final View view) {
        final String desc = constManager.getConst("SELFDESC");
        final String descNew = descInput.getText().toString();

        // The network check runs first, so offline users see the no-network toast even if nothing
        // changed. With stored "hello" and input "hello", the unmodified toast shows and nothing
        // is sent. If nothing is stored, desc is null and equals returns false, so even an empty
        // input is posted.
        if (!Utils.hasNetwork(getActivity())) {
            MainService.toast(R.string.txt_current_no_network);
            return;
        }

        if (descNew.equals(desc)) {
            MainService.toast(getString(R.string.txt_unmodify_info));
            return;
        }

        // The clicked view is disabled and the keyboard hidden before the request. Only
        // onHttpFailure re-enables the view, since success finishes the activity.
        setEnabled(view, false);
        im.hideSoftInputFromWindow(descInput.getWindowToken(), 0);
        ((BaseActivity)getActivity()).showProgressDialog(getString(R.string.txt_data_upload), false);
        // dsid comes from the save button's click definition, openid from the current staff, and
        // parameters from MappUtils.genParamsJson on the clicked view.
        DsParam dsParam =
                new DsParam.Factory()
                        .add("dsid", descSave.getComponent().getClick().getDsid())
                        .add("appid", getComponent().getAppId())
                        .add("openid", mAppManager.getStaffFull().getOpenId())
                        .add("parameters", MappUtils.genParamsJson(view, null))
                        .create();
        IHttpResponse httpResponse = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // Each callback checks isAdded because the response can arrive after the fragment
                // is detached, when getActivity would be null.
                if (isAdded()) {
                    LoginSettings loginSettings = AppManager.getLoginSettings();
                    String loginDataStr = loginSettings.getLoginData();
                    JSONObject loginData = null;
                    // A JSONException while parsing or patching skips refreshData, both broadcasts
                    // and the binder notification, but SELFDESC is still updated and the activity
                    // still finishes.
                    try {
                        loginData = new JSONObject(loginDataStr);
                        if (loginData != null) {
                            JSONObject info = loginData.optJSONObject("info");
                            if (info != null) {
                                info.put("self_desc", descNew);
                            }
                        }
                        loginSettings.refreshData(loginData);
                        // Two broadcasts go out: one carries the new text under "modifySignate",
                        // the other is the plain UPDATE_SELF_STAFF action.
                        Intent intent = new Intent("com.telvanex.main.activity.ActModifyPersonInfo.modify.signate");
                        intent.putExtra("modifySignate", descNew);
                        WeUtils.sendBroadcast(intent);
                        WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.UPDATE_SELF_STAFF"));

                        // notifyBinder runs only when the save button has a click definition, and
                        // it receives the new text.
                        if (MappUtils.getClick(descSave) != null) {
                            BindManager
                                    .getInstance(getActivity())
                                    .notifyBinder(MappUtils.getClick(descSave), descNew);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    constManager.addConst("SELFDESC", descNew);

                    getActivity().finish();
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                if (isAdded()) {
                    setEnabled(view, true);
                    if (response != null && !WeUtils.isEmptyOrNull(response.optString("msg"))) {
                        MainService.toast(response.optString("msg"));
                    } else {
                        MainService.toast(getString(R.string.txt_data_upload_los_check_net));
                    }
                }
            }

            @Override
            public void onHttpFinish() {
                // Closes the progress dialog shown in saveDesc, provided the fragment is still
                // attached.
                if (isAdded()) {
                    ((BaseActivity)getActivity()).closeProgressDialog();
                }
            }
        };

        RestClientHelper.post(dsParam, "/interface/dataaccess", httpResponse);
    }
}
