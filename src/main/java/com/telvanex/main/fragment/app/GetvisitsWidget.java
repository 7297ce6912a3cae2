/*
 * Shows a list of visit records loaded from a data source named in the widget's component tree.
 * initView registers a broadcast receiver and calls findView, which maps child components by id,
 * reads the data source name from the "visits" component's "list" child and attaches a
 * GetVisitsAdapter. onActivityCreated asks the injected presenter to load, and its onCached and
 * onRespond callbacks replace the adapter's rows with the objects in the reply's "data" array. A
 * visited-customer broadcast repeats the load after a short delay.
 */
package com.telvanex.main.fragment.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.main.R;
import com.telvanex.main.adapter.GetVisitsAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拜访记录
 */
public class GetvisitsWidget extends WeWidget implements GetDsMvpView {

    private ListView listView;
    private GetVisitsAdapter adapter;
    private Context mContext;
    /**
     * Holds the "data" array of the latest reply; each addJSONtoArray call overwrites it, and it
     * is null when the reply has no such array.
     */
    private JSONArray array;//数据源

    @Inject
    GetDsPresenter presenter;
    /**
     * Null until findView reads it; while null, getVisitsList does nothing.
     */
    private String dsName;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        mContext = getActivity();
        IntentFilter filter = new IntentFilter("com.telvanex.main.action.ACTION_VISITED_COSTUMER");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
        findView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_get_visits;
    }

    private void findView() {
        Component[] components = getComponent().getChildCmps("widgetcustom");

        Map<String, Component> componentMap = new HashMap<>();
        for (Component component : components) {
            component.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            component.setFunId(mFunId);
            // Keyed by the "id" attribute, so when two children share an id the later one replaces
            // the earlier.
            componentMap.put(component.getAttribute("id"), component);
        }

        // If no child has id "visits", get returns null and this call throws a
        // NullPointerException.
        Component component = componentMap.get("visits").getChildCmp("list");

        dsName = component.selectSingleElement("dsname").getValue();

        listView = (ListView) findViewById(R.id.getvisitlist);
        adapter = new GetVisitsAdapter(mContext, componentMap, getChildFragmentManager(), this.mAppId, this.mFunId);

        listView.setAdapter(adapter);
        //去除ListView的selector
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getVisitsList();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A failure here, such as an IllegalArgumentException for a receiver that is not
            // registered, is only printed, so destruction goes on.
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Results come back asynchronously through onCached and onRespond, not as a return value.
     */
    public void getVisitsList() {
        if (dsName != null) {
            Datasource.Item item = WeUtils.getDsItem(this.mAppId, this.mFunId, dsName);
            String openid = ConstManager.getInstance(getActivity()).getConst("OPENID");
            presenter.load(item, openid, this.mAppId, this.mFunId);
        }
    }


    @Override
    public void onCached(JSONObject jsonObject) {
        // Both callbacks clear before adding, so a network reply after a cached one replaces the
        // cached rows instead of appending duplicates; setSelection(0) then returns to the first
        // row.
        adapter.clear();
        addJSONtoArray(jsonObject);
        listView.setSelection(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRespond(JSONObject jsonObject) {
        adapter.clear();
        addJSONtoArray(jsonObject);
        listView.setSelection(0);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void inject(View view) {
        // The cast requires the host activity to be a BaseActivity; the built component fills the
        // presenter field.
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    /**
     * Only entries that are JSON objects become rows: for data [{..}, "x", {..}] count is 3 and
     * two rows are added. A missing or empty "data" array adds nothing, leaving the adapter as the
     * caller cleared it.
     */
    private void addJSONtoArray(JSONObject object) {
        array = object.optJSONArray("data");
        int count = 0;
        if (array != null) {
            count = array.length();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    try {
                        if (array.get(i) instanceof JSONObject) {
                            adapter.add((JSONObject) array.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_VISITED_COSTUMER".equals(action)) {
                // A broadcast that arrives before findView has set dsName causes no reload.
                if (!WeUtils.isEmptyOrNull(dsName)) {
                    // The Handler is bound to the Looper of the thread running onReceive, and
                    // getVisitsList runs on it 200 ms later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getVisitsList();
                        }
                    }, 200);
                }
            }

        }
    };
}
