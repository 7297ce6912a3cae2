/*
 * Shows a list of customers in a ListView, filled from a data source whose name is read from the
 * configured "customers" component. initView calls findView, which builds the id-to-component map,
 * reads the dsname, and attaches a MyCustomerAdapter and a click listener; onActivityCreated then
 * issues one load through the injected presenter. onCached and onRespond replace the adapter
 * contents with the "data" array. A row click fires the click handler configured on that row's
 * list item component, passing the row's data.
 */
package com.telvanex.main.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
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
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeListItem;
import com.telvanex.main.R;
import com.telvanex.main.adapter.MyCustomerAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCustomersWidget extends WeWidget implements GetDsMvpView {

    private Context mContext;
    private ListView listView;
    private MyCustomerAdapter popupAdapter;
    /**
     * Set by findView to the "customers" component; onActivityCreated reads it only while dsname
     * is still null.
     */
    private Component body = null;
    private JSONArray array;
    /**
     * Assigned in findView, so the branch in onActivityCreated re-reads it only if findView has
     * not run.
     */
    private String dsname = null;

    @Inject
    GetDsPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is assigned again in initView before findView hands it to the adapter.
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: findView has already set dsname, so this check is skipped and the same name is
        // used.
        if (dsname == null) {
            dsname = this.body.getChildCmp("list").selectSingleElement("dsname").getValue();
        }

        Datasource.Item item = WeUtils.getDsItem(mAppId, mFunId, dsname);
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        // Loads once per activity creation; results arrive through onCached or onRespond.
        presenter.load(item, openId, mAppId, mFunId);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        mContext = getActivity();
        findView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_get_customer;
    }

    public void findView() {
        Component[] widgetCustoms =  getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String,Component>();
        for(Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }

        // The lookups below throw NullPointerException if there is no "customers" child, no "list"
        // child or no "dsname" element.
        body = components.get("customers");

        dsname = body.getChildCmp("list").selectSingleElement("dsname").getValue();
        listView = (ListView) findViewById(R.id.getcustomerlist);
        // The adapter receives the full component map, the child fragment manager and the app and
        // function ids.
        popupAdapter = new MyCustomerAdapter(mContext, components, getChildFragmentManager(),mAppId,mFunId);
        listView.setAdapter(popupAdapter);

        listView.setOnItemClickListener(mitemClickLister);

    }

    // Forwards a row click to the click handler of the row's list item component
    private AdapterView.OnItemClickListener mitemClickLister = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Each row view is cast to LinearLayout and its first child is taken as the item view;
            // any other row type throws ClassCastException.
            View tempview = ((LinearLayout) view).getChildAt(0);
            // Only WeListItem children are handled, so other rows ignore clicks.
            if (tempview instanceof WeListItem) {

                // The adapter item at the clicked position is the JSONObject passed to the click
                // handler, so the handler sees that row's data.
                JSONObject data = (JSONObject)parent.getAdapter().getItem(position);
                Component cmp = ((Mapp.IDefine)tempview).getComponent();
                // Components without a click definition do nothing on click.
                if (cmp.getClick() != null) {
                    cmp.getClick().fire(tempview, data);
                }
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

    @Override
    public void onCached(JSONObject data) {
        // Clearing before adding makes the cached result, and then the fresh one, replace the rows
        // rather than append to them; an exception thrown after clear is printed, and the list
        // keeps whatever was added before it.
        try {
            popupAdapter.clear();
            JSONArray array = data.optJSONArray("data");
            popupAdapter.addAll(Utils.toList(array));
            popupAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRespond(JSONObject data) {
        // Same replacement as onCached, applied to the fresh response.
        try {
            popupAdapter.clear();
            JSONArray array = data.optJSONArray("data");
            popupAdapter.addAll(Utils.toList(array));
            popupAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
