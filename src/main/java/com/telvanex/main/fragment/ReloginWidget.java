/*
 * Inflates the "body" widgetcustom child into the container layout. When that layout holds a view
 * named "relogin", tapping it clears the stored login flag and restarts the app.
 */
package com.telvanex.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

public class ReloginWidget extends WeWidget {

    private View relogin;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            // Each child gets the app id and this widget's function id before inflation; children
            // that share an id attribute overwrite one another in the map.
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }

        Component body = components.get("body");
        LinearLayout ll = (LinearLayout) findViewById(R.id.container);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), body, mAppId, ll, getChildFragmentManager());

        // 重新登录
        relogin = findViewById(Utils.generateId("relogin"));
        // The relogin view is optional, so the listener is attached only when the inflated body
        // contains it.
        if (relogin != null) {
            relogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // KEY_ISLOGIN is set to false before restartApp runs, so the stored value is
                    // already cleared when the app starts again.
                    SettingsManager.getInstance(getActivity()).setValue("KEY_ISLOGIN", false);
                    WeUtils.restartApp(getActivity());
                }
            });
        }
    }
}
