/*
 * Renders one fixed body. It indexes the "widgetcustom" children by id, gives each one this
 * widget's app and function ids, and inflates the child with id "user" into the container view.
 */
package com.telvanex.main.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

public class BuildReleaseAppWidget extends WeWidget {
    private Map<String, Component> components;
    private LinearLayout ll;
    private InflaterManager inflaterManager;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        inflaterManager = InflaterManager.getInstance(getActivity());
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        components = new HashMap<String, Component>();
        // A child with a repeated id overwrites the earlier one, so the last child whose id is
        // "user" is the one inflated.
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        // Only the "user" entry is inflated; the other children are still given ids and stored.
        Component managebody = components.get("user");
        ll = (LinearLayout) findViewById(R.id.container);
        inflaterManager.inflate(getActivity(), managebody, mAppId, ll, getChildFragmentManager());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

}
