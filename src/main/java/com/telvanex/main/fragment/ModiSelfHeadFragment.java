/*
 * Edits the same SELFDESC self description on a header-and-body page. initView inflates
 * "modi_selfdesc_header" into llHeader and "modi_selfdesc_body" into llBody, fills the input from
 * ConstManager and wires the save view to saveDesc. saveDesc rejects empty or unchanged text and
 * uses isSave to block a second request while one is pending. It then posts only self_desc to
 * "/interface/baseinfo/modifystaffinfo". On success, the cached login data and SELFDESC are
 * updated and the activity finishes; on failure, the flag is cleared and an error is toasted.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.os.Bundle;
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
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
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
public class ModiSelfHeadFragment extends WeWidget implements IValueGetter{

    private WeText descSave;
    private EditText descInput;
    private AppManager mAppManager;
    private InputMethodManager im;
    private ConstManager constManager;

    private LinearLayout llHeader;
    private LinearLayout llBody;

    /**
     * True from the moment a request is sent until it fails; success does not reset it because the
     * activity is finished then.
     */
    private boolean isSave;

    @Override
    public Object getValue() {
        // Returns the stored SELFDESC value rather than the text currently typed in the input.
        return constManager.getConst("SELFDESC");
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        mAppManager = AppManager.getInstance(getActivity());
        constManager = ConstManager.getInstance(getActivity());
        im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        llHeader = (LinearLayout) findViewById(R.id.llHeader);
        llBody = (LinearLayout) findViewById(R.id.llBody);

        // Children of type "widgetcustom" are keyed by "id" after getting the resolved app id; the
        // header and body entries are picked from this map below.
        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> map = new HashMap<String, Component>();
        for (Component component : cmps) {
            component.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            map.put(component.getAttribute("id"), component);
        }

        Component componentHeader = map.get("modi_selfdesc_header");
        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        inflaterManager.inflate(getActivity(), componentHeader, mAppId, llHeader, null);

        Component componentBody = map.get("modi_selfdesc_body");
        inflaterManager.inflate(getActivity(), componentBody, mAppId, llBody, null);

        // Both lookups rely on the header and body inflate calls above having already added the
        // generated-id views.
        descSave = (WeText) findViewById(Utils.generateId("desc_save"));
        descInput = (EditText) findViewById(Utils.generateId("desc_input"));
        descSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDesc();
            }
        });
        String desc = ConstManager.getInstance(getActivity()).getConst("SELFDESC");
        if (!WeUtils.isEmptyOrNull(desc)) {
            descInput.setText(desc);
            WeUtils.setTextSelection(descInput);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_title_body;
    }

    private void saveDesc() {
        final String desc = constManager.getConst("SELFDESC");
        final String descNew = descInput.getText().toString();

        // Checks run in order: empty, unchanged, then in flight. With stored "hi", input "" gives
        // the empty toast, and input "hi" gives the unmodified toast. Input "hey" while a previous
        // save is pending returns silently.
        if (WeUtils.isEmptyOrNull(descNew)) {
            MainService.toast(R.string.txt_desc_can_not_be_empty);
            return;
        }

        if (descNew.equals(desc)) {
            MainService.toast(getString(R.string.txt_unmodify_info));
            return;
        }

        if (isSave) {
            return;
        }

        // The flag is set before the dialog and request, so a quick second click stops at the
        // isSave check.
        isSave = true;
        im.hideSoftInputFromWindow(descInput.getWindowToken(), 0);
        ((BaseActivity)getActivity()).showProgressDialog(getString(R.string.txt_data_upload));
        // Unlike the dataaccess request elsewhere in these fragments, only the new text is sent,
        // with no dsid, appid or openid.
        DsParam dsParam =
                new DsParam.Factory()
                        .add("self_desc", descNew)
                        .create();
        IHttpResponse httpResponse = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                if (isAdded()) {
                    LoginSettings loginSettings = AppManager.getLoginSettings();
                    String loginDataStr = loginSettings.getLoginData();
                    JSONObject loginData = null;
                    // A JSONException while parsing or patching skips refreshData, but SELFDESC is
                    // still updated and the activity still finishes.
                    try {
                        loginData = new JSONObject(loginDataStr);
                        if (loginData != null) {
                            JSONObject info = loginData.optJSONObject("info");
                            if (info != null) {
                                info.put("self_desc", descNew);
                            }
                        }
                        loginSettings.refreshData(loginData);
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
                    // allow another attempt after a failed save
                    isSave = false;
                    if (response != null && !WeUtils.isEmptyOrNull(response.optString("msg"))) {
                        MainService.toast(response.optString("msg"));
                    } else {
                        MainService.toast(getString(R.string.txt_data_upload_los_check_net));
                    }
                }
            }

            @Override
            public void onHttpFinish() {
                // Closes the progress dialog opened in saveDesc, only while the fragment is still
                // attached.
                if (isAdded()) {
                    ((BaseActivity)getActivity()).closeProgressDialog();
                }
            }
        };

        RestClientHelper.post(dsParam, "/interface/baseinfo/modifystaffinfo", httpResponse);
    }
}
