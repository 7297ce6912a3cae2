/*
 * Shows the "joinent_status" component and switches between two states from the stored login
 * settings. When isJionApply is true, the "joinent_apply" view is shown and "joinent" plus
 * "joinent_btn" are hidden; otherwise it is the reverse. The state is read once in initView. Later
 * ACTION_JOINENT_STATUS_CHANGE broadcasts, received between onAttach and onDestroy, finish the
 * activity when the flag is true instead of re-toggling the views.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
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
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 加入企业状态fragment
 */
public class JoinEntStatusFragment extends WeWidget {

    private LinearLayout llBody;
    private View joinentApply;
    private View joinent;
    private View joinentBtn;

    /**
     * Re-reads the login settings on each status broadcast and finishes the activity only when
     * settings exist, isJionApply is true and an activity is still attached.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE".equals(action)) {
                AppManager.getInstance(context);
                LoginSettings loginSettings = AppManager.getLoginSettings();
                if (loginSettings != null && (loginSettings.isJionApply() && JoinEntStatusFragment.this.getActivity() != null)) {
                    JoinEntStatusFragment.this.getActivity().finish();
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE");
        // Registered when the fragment attaches and unregistered in onDestroy, so status changes
        // are caught for the fragment's whole life.
        Utils.registerReceiver(activity, mReceiver, intentFilter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        llBody = (LinearLayout) findViewById(R.id.container);

        // Children of type "widgetcustom" are keyed by their "id" attribute after receiving the
        // resolved app id; a duplicate id keeps only the last component.
        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> map = new HashMap<String, Component>();
        for (Component component : cmps) {
            component.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            map.put(component.getAttribute("id"), component);
        }
        InflaterManager im = InflaterManager.getInstance(getActivity());
        Component componentBody = map.get("joinent_status");
        im.inflate(getActivity(), componentBody, mAppId, llBody, null);

        // These generated-id lookups find views only after the inflate call above has added the
        // status component to llBody, so this order must stay.
        joinent = findViewById(Utils.generateId("joinent"));
        joinentApply = findViewById(Utils.generateId("joinent_apply"));
        joinentBtn = findViewById(Utils.generateId("joinent_btn"));

        AppManager.getInstance(getActivity());
        LoginSettings loginSettings = AppManager.getLoginSettings();
        // Missing settings count as no application. For example, with null settings, joinent and
        // the button are visible and the apply view is gone.
        if (loginSettings != null && loginSettings.isJionApply()) {
            joinent.setVisibility(View.GONE);
            joinentBtn.setVisibility(View.GONE);
            joinentApply.setVisibility(View.VISIBLE);
        } else {
            joinent.setVisibility(View.VISIBLE);
            joinentBtn.setVisibility(View.VISIBLE);
            joinentApply.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            JoinEntStatusFragment.this.getActivity().unregisterReceiver(mReceiver);
        }
    }
}
