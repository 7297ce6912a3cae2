/*
 * Chooses which configured child component to inflate into the container, based on the member
 * grade and expiry constants. For active paid members it also wires up Android and iOS switches,
 * three-part version inputs and a build button. initView reads the constants, then findView
 * indexes the "widgetcustom" children by their id attribute and calls showView. A broadcast
 * receiver registered afterwards re-runs showView after a payment-success action, or finishes the
 * activity on the close action. The form fields are only looked up when showView inflates the
 * "buildapp_commerce" body, so changeBtnState and makeAppver depend on that branch having run.
 */
package com.telvanex.main.fragment.app;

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
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.framework.widget.WeSwitch;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

public class BuildCommerceAppWidget extends WeWidget {
    /**
     * Child components keyed by their "id" attribute; showView picks "user", "buildapp_commerce"
     * or "user_past" from it.
     */
    private Map<String, Component> components;
    private LinearLayout ll;
    private String memberGrade;
    private String memberTime;
    /**
     * Compared against "0" in showView: only that value leads to the build form, and any other
     * value shows the "user_past" body.
     */
    private String memberexpired;
    private WeText iosappver;
    private WeText androidappver;
    private InflaterManager inflaterManager;
    /**
     * Version parts typed by the user for each platform; makeAppver joins them with dots, so 1, 2
     * and 3 become "1.2.3".
     */
    private WeInputText hunderdandroid;
    private WeInputText decadeandroid;
    private WeInputText unitandroid;
    private WeInputText hunderdios;
    private WeInputText decadeios;
    private WeInputText unitios;
    private WeSwitch swandroid;
    private WeSwitch swios;
    private WeText btnBuildApp;
    /**
     * Tells changeBtnState which switch fired; the 0 passed from showView matches neither constant
     * and so only sets the button state.
     */
    private final static int ANDROID_CHANGE = 1;
    private final static int IOS_CHANGE = 2;

    /**
     * Re-reads the member grade and redraws after a payment-success action, so the grade-dependent
     * body changes without reopening the screen; on the close action it finishes the hosting
     * activity if one is still attached.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.telvanex.action.ACTION_PAY_SUCCESS"://支付成功
                    memberGrade = ConstManager.getInstance(getActivity()).getConst("MEMBER_GRADE");
                    showView();
                    break;
                case "com.telvanex.action.ACTION_CLOSE_BUILD_COMMERCE_APP":
                    if(getActivity()!=null)
                        getActivity().finish();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Grade, time and expiry are read once here; only the grade is re-read later, on payment
        // success.
        memberGrade = ConstManager.getInstance(getActivity()).getConst("MEMBER_GRADE");
        memberTime = ConstManager.getInstance(getActivity()).getConst("MEMBER_TIME");
        memberexpired = ConstManager.getInstance(getActivity()).getConst("MEMBER_EXPIRED");
        inflaterManager = InflaterManager.getInstance(getActivity());
        // Must follow the assignments above, because findView calls showView immediately and
        // showView uses memberGrade, memberexpired and inflaterManager.
        findView();
        IntentFilter filter = new IntentFilter("com.telvanex.action.ACTION_PAY_SUCCESS");
        filter.addAction("com.telvanex.action.ACTION_CLOSE_BUILD_COMMERCE_APP");
        // Registered after findView has built the components map, so any broadcast that triggers
        // showView finds the map in place.
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering is wrapped so that a receiver that was never registered, or a missing
        // activity, cannot throw out of onDestroy.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    private void findView() {
        // Each child gets this widget's app and function ids before it is stored, so whichever
        // body is inflated runs with the same ids; a later child with a duplicate id replaces the
        // earlier one in the map.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        ll = (LinearLayout) findViewById(R.id.container);
        showView();
    }

    private void showView() {
        // Clearing first lets the payment-success path call showView again without stacking a
        // second body under the first.
        if (ll != null) {
            ll.removeAllViews();
        }
        // Trial-grade members see the "user" body; all other grades branch on the expiry flag.
        if (memberGrade.equals("体验版用户")) {
            Component body = components.get("user");
            inflaterManager.inflate(getActivity(), body, mAppId, ll, getChildFragmentManager());
        } else {
            if (memberexpired.equals("0")) {
                Component body = components.get("buildapp_commerce");
                inflaterManager.inflate(getActivity(), body, mAppId, ll, getChildFragmentManager());
                // These lookups must follow the inflate call, because the views exist only once
                // the body has been added to ll; their ids are derived from string names by
                // Utils.generateId.
                btnBuildApp = (WeText) findViewById(Utils.generateId("btn_build_commerce"));
                swandroid = (WeSwitch) findViewById(Utils.generateId("android_commerce"));
                swios = (WeSwitch) findViewById(Utils.generateId("ios1"));
                androidappver = (WeText) findViewById(Utils.generateId("appver_commerce"));
                iosappver = (WeText) findViewById(Utils.generateId("iosappver_commerce"));
                hunderdandroid = (WeInputText) findViewById(Utils.generateId("hunderd_android_commerce"));
                decadeandroid = (WeInputText) findViewById(Utils.generateId("decade_android_commerce"));
                unitandroid = (WeInputText) findViewById(Utils.generateId("unit_android_commerce"));
                hunderdios = (WeInputText) findViewById(Utils.generateId("hunderd_ios_commerce"));
                decadeios = (WeInputText) findViewById(Utils.generateId("decade_ios_commerce"));
                unitios = (WeInputText) findViewById(Utils.generateId("unit_ios_commerce"));
                // Sets the initial enabled state of the button and inputs from the switches'
                // current values.
                changeBtnState(0);
                if (swandroid != null) {
                    swandroid.setOnStateChangeListener(new WeSwitch.OnStateChangeListener() {
                        @Override
                        public void onChange(View v, boolean state) {
                            changeBtnState(ANDROID_CHANGE);
                        }
                    });
                }
                if (swios != null) {
                    swios.setOnStateChangeListener(new WeSwitch.OnStateChangeListener() {
                        @Override
                        public void onChange(View v, boolean state) {
                            changeBtnState(IOS_CHANGE);
                        }
                    });
                }
                // The composed version strings are written into the version text fields before the
                // component's configured click action fires, so that action runs with the new
                // values in place.
                if (btnBuildApp != null) {
                    btnBuildApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            makeAppver();
                            if (v instanceof Mapp.IDefine) {
                                Component cmp = ((Mapp.IDefine) v).getComponent();
                                Click click = cmp.getClick();
                                if (click != null) {
                                    click.fire(v, null);
                                }
                            }
                        }
                    });
                }
            } else {
                Component body = components.get("user_past");
                inflaterManager.inflate(getActivity(), body, mAppId, ll, getChildFragmentManager());
            }
        }
    }

    /**
     * With both switches off, the button is disabled and dimmed to half alpha, and all six inputs
     * are disabled. Otherwise the button is enabled and only the inputs of the platform named by
     * state are set to match its switch. For example, IOS_CHANGE with the iOS switch on enables
     * the three iOS inputs and leaves the Android ones as they were. A state of 0 changes only the
     * button.
     */
    private void changeBtnState(int state) {
        if (swandroid != null && swios != null) {
            if (swandroid.getValue().equals(false) && swios.getValue().equals(false)) {
                btnBuildApp.setEnabled(false);
                btnBuildApp.setAlpha(0.5f);
                hunderdandroid.setEnabled(false);
                decadeandroid.setEnabled(false);
                unitandroid.setEnabled(false);
                hunderdios.setEnabled(false);
                decadeios.setEnabled(false);
                unitios.setEnabled(false);
            } else {
                btnBuildApp.setEnabled(true);
                btnBuildApp.setAlpha(1.0f);
                if (swandroid.getValue().equals(true) && state == ANDROID_CHANGE) {
                    hunderdandroid.setEnabled(true);
                    decadeandroid.setEnabled(true);
                    unitandroid.setEnabled(true);
                } else if (swios.getValue().equals(true) && state == IOS_CHANGE) {
                    hunderdios.setEnabled(true);
                    decadeios.setEnabled(true);
                    unitios.setEnabled(true);
                } else if (swandroid.getValue().equals(false) && state == ANDROID_CHANGE) {
                    hunderdandroid.setEnabled(false);
                    decadeandroid.setEnabled(false);
                    unitandroid.setEnabled(false);
                } else if (swios.getValue().equals(false) && state == IOS_CHANGE) {
                    hunderdios.setEnabled(false);
                    decadeios.setEnabled(false);
                    unitios.setEnabled(false);
                }
            }
        }
    }

    /**
     * A platform's version field is written only when it and all three of its inputs were found;
     * empty inputs produce "..".
     */
    private void makeAppver() {
        if (androidappver != null && hunderdandroid != null && decadeandroid != null && unitandroid != null) {
            String temp = hunderdandroid.getText().toString() + "." + decadeandroid.getText().toString() + "." + unitandroid.getText().toString();
            androidappver.setValue(temp);
        }
        if (iosappver != null && hunderdios != null && decadeios != null && unitios != null) {
            String temp = hunderdios.getText().toString() + "." + decadeios.getText().toString() + "." + unitios.getText().toString();
            iosappver.setValue(temp);
        }
    }
}
