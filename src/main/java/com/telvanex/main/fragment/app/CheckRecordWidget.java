/*
 * Fetches the check-in rule for the current app once the activity exists, then inflates one of two
 * layouts into the container. The presenter answers through onRequestSuccess or onRequestFailure,
 * and both lead to showInterface. It picks "check_rule_1" for SHOW_TWO and "check_rule_2" for
 * SHOW_FOUR or any other mode. Until an answer comes the container stays empty, since initView
 * only runs the base setup.
 */
package com.telvanex.main.fragment.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.presenter.CheckRuleInfoPresenter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRecordWidget extends WeWidget implements CheckRuleInfoPresenter.CheckRuleInfoMvpView {

    private LinearLayout ll;



    @Inject
    CheckRuleInfoPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With an empty app id no request is made, so nothing is inflated.
        if (!WeUtils.isEmptyOrNull(mAppId)) {
            presenter.requestCheckinfo(mAppId);
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
    }

    /**
     * Child components of "widgetcustom" are keyed by id, each given this widget's app and
     * function ids before the chosen one is inflated into the container.
     */
    private void showInterface(int mode) {
        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        final Map<String, Component> cmpMap = new HashMap<String, Component>();
        for (Component cmp : cmps) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            cmpMap.put(cmp.getAttribute("id"), cmp);
        }
        ll = (LinearLayout) findViewById(R.id.container);
        Component cmp = null;
        switch (mode) {
            case SHOW_TWO:
                cmp = cmpMap.get("check_rule_1");
                break;
            case SHOW_FOUR:
            default:
                cmp = cmpMap.get("check_rule_2");
                break;
        }
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), cmp, mAppId, ll, getChildFragmentManager());
    }

    private static final int SHOW_TWO = 1;
    private static final int SHOW_FOUR = 2;

    @Override
    protected void inject(View view) {
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build().inject(this);
    }


    @Override
    public void onRequestSuccess(JSONObject jo) {
        // Only returncode "0000" shows anything; optString yields "" for a missing code, which
        // simply fails the comparison.
        String returnCode = jo.optString("returncode");
        if (returnCode.equals("0000")) {
            JSONArray array = jo.optJSONArray("data");
            if (array == null) return;
            try {
                // The first data entry decides: an empty or missing "checkin2" gives SHOW_TWO,
                // otherwise SHOW_FOUR. An empty array makes get(0) throw JSONException, which is
                // printed and leaves the container empty.
                JSONObject item = (JSONObject) array.get(0);
                String checkin2 = item.optString("checkin2");
                if (WeUtils.isEmptyOrNull(checkin2)) {
                    showInterface(SHOW_TWO);
                } else {
                    showInterface(SHOW_FOUR);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestFailure(String errorTip) {
        // A failed request falls back to the SHOW_TWO layout.
        showInterface(SHOW_TWO);
    }
}
