/*
 * Builds a screen for rejecting a join request and sends the rejection to the server. initView
 * inflates the "task_todo_no" custom component into the widget's container, wires its button to
 * applyReject, and reads the JoinEntInfo that the caller stored in MappManager. applyReject checks
 * the comment, then posts the node id and comment with the ENTERPRISE_REJECTJOIN module
 * parameters. On success it sets the cached entry's status to "0", refreshes EntApplyManager and
 * finishes the activity. The isCommit flag is shared by the click path and the response callbacks,
 * so only one request is in flight at a time.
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
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.DSRPHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.EntApplyManager;
import com.telvanex.main.model.JoinEntInfo;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskTodoNoFragment extends WeWidget {

    private InputMethodManager imm;

    private LinearLayout llBody;
    private View btn;
    private EditText input;
    /**
     * Set just before posting and cleared in onHttpFinish, so clicks while a request is pending
     * return early.
     */
    private boolean isCommit;
    /**
     * Stays null when the bundle carries no "info" parcelable; applyReject then stops after the
     * comment check.
     */
    private JoinEntInfo mJoinEntInfo;


    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        llBody = (LinearLayout) findViewById(R.id.container);
        // Each "widgetcustom" child gets the app id and is indexed by its "id" attribute; when two
        // children share an id, the later one replaces the earlier in the map.
        Component[] components = getComponent().getChildCmps("widgetcustom");
        Component cmp;
        Map<String, Component> customMaps = new HashMap<>();
        for (Component component : components) {
            cmp = component;
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            customMaps.put(cmp.getAttribute("id"), cmp);
        }
        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        cmp = customMaps.get("task_todo_no");
        // This must run before the lookups below, because the comment field and the button are
        // created by this inflation.
        inflaterManager.inflate(getActivity(), cmp, mAppId, llBody, null);

        input = (EditText) findViewById(Utils.generateId("task_input"));
        // The button is searched in the whole activity, not just this widget's view; both ids come
        // from Utils.generateId on a name.
        btn = getActivity().findViewById(Utils.generateId("task_todo_no_btn"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyReject();

            }
        });
        MappManager mm = MappManager.getInstance(getActivity());
        // The bundle key is the app id joined with "task_todo_no_bundle", so the opener must store
        // the JoinEntInfo under that key as "info".
        Bundle param = mm.getParam(MappUtils.unionId(mAppId, "task_todo_no_bundle"));
        if (param != null && param.getParcelable("info") != null) {
            mJoinEntInfo = param.getParcelable("info");
        }

    }

    private void applyReject() {
        String input_txt = input.getText().toString();
        // The empty-comment toast comes before the in-flight check, so it still shows while a
        // request is pending.
        if (WeUtils.isEmptyOrNull(input_txt)) {
            MainService.toast(R.string.txt_apply_comment_can_not_be_empty);
            return;
        }

        if (isCommit || mJoinEntInfo == null) {
            return;
        }

        isCommit = true;
        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_processing_please_wait), false);

        JSONObject params = new JSONObject();
        try {
            params.put("node_id", mJoinEntInfo.getNodeId());
            params.put("comment", input_txt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DsParam.Factory factory = new DsParam.Factory();
        // The module's fixed parameters go in first, then "params" holds the JSON text; for
        // example, node id "n1" and comment "no" give {"node_id":"n1","comment":"no"}.
        for (Map.Entry<String, String> entry : DSRPHelper.Module.ENTERPRISE_REJECTJOIN.getParams().entrySet()) {
            factory.add(entry.getKey(), entry.getValue());
        }
        DsParam dsParam = factory
                .add("params", params.toString())
                .create();

        IHttpResponse response = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject data) {

                EntApplyManager entApplyManager = EntApplyManager.getInstance(WeApp.get());
                // The entry is found by the node_id echoed in the response, not by mJoinEntInfo;
                // notifyDataSetChanged runs even when no entry matches.
                JoinEntInfo info = entApplyManager.getJoinEntInfo(data.optString("node_id"));
                if (info != null) {
                    info.setStatus("0");
                }
                entApplyManager.notifyDataSetChanged();

                // The response can arrive after the widget is detached, so finishing the activity
                // is guarded by isAdded.
                if (isAdded()) {
                    getActivity().finish();
                }
            }

            @Override
            public void onHttpFailure(JSONObject error) {
                if (isAdded()) {
                    // A non-empty server "msg" is shown as is; a null error or an empty msg falls
                    // back to the network failure text.
                    if (error != null && !WeUtils.isEmptyOrNull(error.optString("msg"))) {
                        MainService.toast(error.optString("msg"));
                    } else {
                        MainService.toast(R.string.txt_data_upload_los_check_net);
                    }
                }
            }

            @Override
            public void onHttpFinish() {
                // This is cleared on every outcome, so the user can resubmit after a failure.
                isCommit = false;
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }
            }
        };
        String interUrl = "/interface/dataaccess";
        RestClientHelper.post(dsParam, interUrl, response);

    }


    @Override
    public void onDestroy() {
        // Hides the keyboard and closes any progress dialog left by a request that is still
        // running when the widget goes away.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        ((BaseActivity) getActivity()).closeProgressDialog();
        super.onDestroy();
    }
}
