/*
 * Renders the app-management page: it maps child "widgetcustom" components by id, inflates
 * "manage" into the container, then replaces the contents of the "gender" and "thirdparty" spans
 * found in that inflated view with the "gender_not" and "thirdparty_no" components. When such a
 * component defines a click, tapping the span fires it with the span as source.
 */
package com.telvanex.main.fragment.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

public class ManageAppWidget extends WeWidget {

    private LinearLayout ll;
    private InflaterManager inflaterManager;
    private WeSpan genderspan;
    private WeSpan thirdpartyspan;
    /**
     * Filled in initView; a later child with the same id replaces an earlier one.
     */
    private Map<String, Component> components = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        inflaterManager = InflaterManager.getInstance(getActivity());

        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        for (Component cmp : cmps) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        Component manageBody = components.get("manage");
        ll = (LinearLayout) findViewById(R.id.container);
        inflaterManager.inflate(getActivity(), manageBody, mAppId, ll, getChildFragmentManager());

        // Both spans come from the inflated "manage" component and may be absent, so each block
        // runs only when its span was found.
        genderspan = (WeSpan) findViewById(Utils.generateId("gender"));
        thirdpartyspan = (WeSpan) findViewById(Utils.generateId("thirdparty"));
        if (genderspan != null) {
            // Clearing first leaves only the newly inflated component inside the span.
            genderspan.removeAllViews();
            Component cmp = components.get("gender_not");
            inflaterManager.inflate(getActivity(), cmp, mAppId, genderspan, getChildFragmentManager());
            // The click is read once into a final local for the listener; without a click no
            // listener is set.
            final Click click = cmp.getClick();
            if (click != null) {
                genderspan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click.fire(genderspan, null);
                    }
                });
            }
        }
        if (thirdpartyspan != null) {
            thirdpartyspan.removeAllViews();
            Component cmp = components.get("thirdparty_no");
            inflaterManager.inflate(getActivity(), cmp, mAppId, thirdpartyspan, getChildFragmentManager());
            final Click click = cmp.getClick();
            if (click != null) {
                thirdpartyspan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        click.fire(thirdpartyspan, null);
                    }
                });
            }
        }
    }

}
