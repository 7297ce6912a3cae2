/*
 * Shows a member area whose content depends on the membership grade text and an expiry flag.
 * initView builds the id-to-component map, inflates the "mymember" body into the container, finds
 * two spans and the grade text view, reads the MEMBER_EXPIRED constant, registers for
 * ACTION_PAY_SUCCESS and calls showView. showView fills one span with a status component and the
 * other with a privilege component chosen by the grade text. A payment broadcast writes the stored
 * MEMBER_GRADE into the grade view and calls showView again, and onDestroy unregisters the
 * receiver.
 */
package com.telvanex.main.fragment.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

public class MyMemberWidget extends WeWidget {
    private Map<String, Component> components;
    private InflaterManager inflaterManager;
    private LinearLayout ll;
    private WeSpan memberspan;
    private WeSpan memberPrivilegedSpan;
    private WeText member;
    /**
     * Grade labels matched against the grade view's text: showView compares EXP_MEMBER by equality
     * for the status span and all four by substring for the privilege span.
     */
    public static final String EXP_MEMBER = "体验版用户";
    public static final String BAS_MEMBER = "基础版会员";
    public static final String PRO_MEMBER = "专业版会员";
    public static final String COM_MEMBER = "企业版会员";
    /**
     * Read once in initView and not re-read on a payment broadcast, so showView keeps using the
     * value from creation.
     */
    private String memberTimeExpired;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        inflaterManager = InflaterManager.getInstance(getActivity());
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        components = new HashMap<String,Component>();
        for (Component cmp : widgetCustoms){
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        Component managebody = components.get("mymember");
        ll = (LinearLayout)findViewById(R.id.container);
        inflaterManager.inflate(getActivity(), managebody, mAppId, ll, getChildFragmentManager());
        memberspan = (WeSpan) findViewById(Utils.generateId("member"));
        memberPrivilegedSpan = (WeSpan) findViewById(Utils.generateId("member_privileged"));
        // Searched in the whole activity layout rather than only this widget's view, so the grade
        // text may sit outside this widget; while it is null, showView fills neither span.
        member = (WeText) getActivity().findViewById(Utils.generateId("member_grade"));
        memberTimeExpired = ConstManager.getInstance(getActivity()).getConst("MEMBER_EXPIRED");
        IntentFilter filter = new IntentFilter("com.telvanex.action.ACTION_PAY_SUCCESS");
        // This registration pairs with the unregister call in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);
        showView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering, such as the IllegalArgumentException for a receiver that
        // is not registered, are ignored.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e){

        }

    }

    // Refreshes the member grade and views after a successful payment
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // A switch on a String throws NullPointerException if the intent has no action; only
            // the pay-success action is handled.
            switch (action) {
                case "com.telvanex.action.ACTION_PAY_SUCCESS":
                    String memberGrade = ConstManager.getInstance(getActivity()).getConst("MEMBER_GRADE");
                    // An empty or missing grade leaves the displayed text unchanged, and showView
                    // still redraws from that text.
                    if (!WeUtils.isEmptyOrNull(memberGrade) && member != null) {
                        member.setValue(memberGrade);
                    }
                    showView ();
                    break;
            }
        }
    };


    /**
     * Each span is cleared before it is filled, so repeated calls replace the content rather than
     * add to it.
     */
    private void showView(){
        if (memberspan != null) {
            if(member == null){
                return;
            }
            memberspan.removeAllViews();
            Component memberBody;
            // Example: text equal to EXP_MEMBER gives "nomember" even when expired; otherwise
            // MEMBER_EXPIRED "1" gives "pastmember", and any other value, an empty one included,
            // gives "ismember".
            if (member.getText().toString().equals(EXP_MEMBER)) {
                memberBody = components.get("nomember");
            } else if (!WeUtils.isEmptyOrNull(memberTimeExpired) && memberTimeExpired.equals("1")){
                memberBody = components.get("pastmember");
            } else{
                memberBody = components.get("ismember");
            }
            inflaterManager.inflate(getActivity(), memberBody, mAppId, memberspan, getChildFragmentManager());

        }
        if (memberPrivilegedSpan != null && member != null) {
            memberPrivilegedSpan.removeAllViews();
            Component privilege = null;
            String memberGrade = member.getText().toString();
            // The substring checks run in order, so a grade containing several labels gets the
            // first match, and a grade matching none leaves the privilege span empty.
            if (!WeUtils.isEmptyOrNull(memberGrade)) {
                if (memberGrade.contains(EXP_MEMBER)) {
                    privilege = components.get("experience");
                } else if (memberGrade.contains(BAS_MEMBER)) {
                    privilege = components.get("basis");
                } else if (memberGrade.contains(PRO_MEMBER)) {
                    privilege = components.get("professional");
                } else if (memberGrade.contains(COM_MEMBER)) {
                    privilege = components.get("company");
                }

                if (privilege != null) {
                    inflaterManager.inflate(getActivity(), privilege, mAppId, memberPrivilegedSpan, getChildFragmentManager());
                }

            }

        }
    }
}
