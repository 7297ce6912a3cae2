/*
 * Shows the "joinent_body" component inside the widget layout's container and closes the hosting
 * activity once the stored login settings report a join application. A broadcast receiver links
 * the two parts. It is registered in onAttach and unregistered in onDestroy, and on each
 * ACTION_JOINENT_STATUS_CHANGE broadcast it re-reads the login settings.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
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
 * 加入企业fragment
 */
public class JoinEntFragment extends WeWidget {
    private LinearLayout llBody;

    /**
     * Finishes the activity only when settings exist, isJionApply is true and the fragment still
     * has an activity; any other action or state is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE".equals(action)) {
                AppManager.getInstance(context);
                LoginSettings loginSettings = AppManager.getLoginSettings();
                if (loginSettings != null && (loginSettings.isJionApply() && JoinEntFragment.this.getActivity() != null)) {
                    JoinEntFragment.this.getActivity().finish();
                }
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IntentFilter intentFilter = new IntentFilter("com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE");
        // Registered against the attaching activity; onDestroy unregisters it through
        // getActivity(), so the receiver lives from attach until destroy.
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

        // Child components of type "widgetcustom" are keyed by their "id" attribute, and each gets
        // the app id resolved from this component and the fragment arguments. If two children
        // share an id, the later one replaces the earlier in the map.
        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> map = new HashMap<String, Component>();
        for (Component component : cmps) {
            component.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            map.put(component.getAttribute("id"), component);
        }
        InflaterManager im = InflaterManager.getInstance(getActivity());
        Component componentBody = map.get("joinent_body");
        // Only the "joinent_body" entry is inflated into llBody; the other collected children are
        // not used here.
        im.inflate(getActivity(), componentBody, mAppId, llBody, null);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            JoinEntFragment.this.getActivity().unregisterReceiver(mReceiver);
        }
    }
}
