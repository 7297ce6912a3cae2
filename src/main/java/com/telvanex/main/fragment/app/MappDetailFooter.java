/*
 * Renders a detail footer from the widget's configured child components, loads one record from the
 * "getmappinfo" data source through the injected presenter, and fills the footer with it. initView
 * builds the id-to-component map, inflates the "mapp_detail_footer" body into the container and
 * finds the two status spans. onActivityCreated and each SUBMIT_DATA_SUCCESS broadcast call
 * dsload, and the presenter answers through onCached and onRespond, which both feed
 * onDataRequested. That handler writes the first row into the inflated views and swaps each status
 * span's content between two alternative components. The receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.telvanex.main.fragment.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappDetailFooter extends WeWidget implements GetDsMvpView {

    /**
     * Set by the members injector when inject builds the fragment component; dsload calls it, so
     * it must be set before the first load.
     */
    @Inject
    GetDsPresenter presenter;

    /**
     * Child "widgetcustom" components keyed by their id attribute, where a later entry with the
     * same id replaces an earlier one; onDataRequested looks up "collected", "collect", "buyed"
     * and "buy" here.
     */
    private Map<String, Component> mComponents;

    private InflaterManager inflaterManager;
    private LinearLayout ll;

    /**
     * Data source name passed to WeUtils.getDsItem; it is set only in initView, so dsload reads it
     * only after initView has run.
     */
    private String dsname;

    /**
     * Status spans found by generated ids inside the inflated body; either is null if the body
     * defines no such element.
     */
    private WeSpan collectStatus;
    private WeSpan buyStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the first load once the activity exists; later loads come from the broadcast
        // receiver.
        dsload();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        mComponents = new HashMap<String, Component>();
        // Each child gets the resolved app id and this widget's function id before it is stored,
        // so inflating it later binds it to the same app and function.
        for(Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            mComponents.put(cmp.getAttribute("id"), cmp);
        }

        Component body = mComponents.get("mapp_detail_footer");
        ll = (LinearLayout) findViewById(R.id.container);
        inflaterManager = InflaterManager.getInstance(getActivity());
        inflaterManager.inflate(getActivity(), body, mAppId, ll, null);

        collectStatus = (WeSpan) findViewById(Utils.generateId("collectstatus"));
        buyStatus = (WeSpan) findViewById(Utils.generateId("buystatus"));
        dsname = "getmappinfo";

        // The same action string is checked again in onReceive, so changing one without the other
        // stops the reloads.
        IntentFilter filter = new IntentFilter("com.telvanex.action.SUBMIT_DATA_SUCCESS");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }

    // Reloads the data source whenever a submit succeeds elsewhere
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("com.telvanex.action.SUBMIT_DATA_SUCCESS".equals(action)) {
                dsload();
            }
        }
    };

    @Override
    protected void inject(View view) {
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity)getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build().inject(this);
    }

    /**
     * Looks up the data source item for this app, function and dsname, and passes the stored
     * OPENID constant with it; the result arrives later through onCached or onRespond.
     */
    private void dsload() {
        Datasource.Item item = WeUtils.getDsItem(mAppId, mFunId, dsname);
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        presenter.load(item, openId, mAppId, mFunId);
    }

    /**
     * Uses only the first element of the "data" array; an empty or missing array throws
     * JSONException, which is caught and printed, and the views keep their previous content.
     */
    private void onDataRequested(JSONObject data) {
        try {
            JSONArray array = data.getJSONArray("data");
            JSONObject ob = (JSONObject)array.get(0);
            MappUtils.setValue(ll, ob);

            // optString returns an empty string for a missing key, so the equals calls below never
            // see null and a missing status takes the else branch.
            String collectstatus = ob.optString("collect_status");
            String buystatus = ob.optString("buy_status");

            // Example: collect_status "yes" inflates "collected", while "no" or an absent value
            // inflates "collect".
            if (collectstatus.equals("yes")) {
                // instanceof is false for a null reference, so a body without this span is
                // skipped.
                if (collectStatus instanceof WeSpan) {
                    // Clearing first keeps a reload from stacking a second copy of the status
                    // view.
                    collectStatus.removeAllViews();
                    inflaterManager.inflate(getActivity(), mComponents.get("collected"), mAppId, collectStatus, null);
                }
            } else {
                if (collectStatus instanceof WeSpan) {
                    collectStatus.removeAllViews();
                    inflaterManager.inflate(getActivity(), mComponents.get("collect"), mAppId, collectStatus, null);
                }
            }

            // Only an exact match with this string selects "buyed"; any other value, including an
            // empty one, selects "buy".
            if (buystatus.equals("使用")) {
                if (buyStatus instanceof WeSpan) {
                    buyStatus.removeAllViews();
                    inflaterManager.inflate(getActivity(), mComponents.get("buyed"), mAppId, buyStatus, null);
                }
            } else {
                if (buyStatus instanceof WeSpan) {
                    buyStatus.removeAllViews();
                    inflaterManager.inflate(getActivity(), mComponents.get("buy"), mAppId, buyStatus, null);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached and fresh responses go through the same handler, so a fresh response redraws over
     * what the cached one drew.
     */
    @Override
    public void onCached(JSONObject data) {
        onDataRequested(data);
    }

    @Override
    public void onRespond(JSONObject data) {
        onDataRequested(data);
    }
}
