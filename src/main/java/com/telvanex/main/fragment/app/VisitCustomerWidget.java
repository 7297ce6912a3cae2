/*
 * Shows a map centred on the device's current position above a list of customers loaded from a
 * datasource; confirming a tapped item fires that item's click action and closes the activity.
 * Location requests start in initView and again in onResume, and the first non-null fix places a
 * marker, tells the adapter, then stops updates and sets located so later resumes do not ask
 * again. findView, run from initView, reads the datasource name and creates the adapter that
 * onActivityCreated hands to the presenters, and onCached and onRespond replace the list contents.
 * A broadcast with the visited-customer action finishes the host activity.
 */
package com.telvanex.main.fragment.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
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
import com.telvanex.main.adapter.VisitCustomerWidgetAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.presenter.VisitCustomerPresenter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitCustomerWidget extends WeWidget implements AMapLocationListener, GetDsMvpView {

    @Inject
    GetDsPresenter presenter;
    @Inject
    VisitCustomerPresenter visitCustomerPresenter;

    private AMap mMap;
    private ListView listView;
    private VisitCustomerWidgetAdapter adapter;
    private LocationManagerProxy locationManagerProxy;
    private String dsName;
    private JSONArray array;
    private Context mContext;
    /**
     * Set after the first usable fix; it stops onResume from requesting location again.
     */
    private boolean located;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        mContext = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // findView normally sets dsName from the component definition; the literal is used only
        // when that value is null.
        if (dsName == null) {
            dsName = "get_customers";
        }

        Datasource.Item item = WeUtils.getDsItem(mAppId, mFunId, dsName);
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");

        // The adapter is created in findView, so initView must have run before this point or these
        // calls throw on a null adapter.
        presenter.load(item, openId, mAppId, mFunId);
        visitCustomerPresenter.setMvpView(adapter);
        adapter.setPresenter(visitCustomerPresenter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Updates are removed and the proxy destroyed on every pause; nulling the field lets
        // onResume know a new request is needed.
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // No request is made once a fix has been taken, and none is duplicated if the proxy still
        // exists.
        if (locationManagerProxy == null && !located) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
            // Provider "lbs", minimum interval 2 * 1000 = 2000 ms and minimum distance 10 m.
            locationManagerProxy.requestLocationData("lbs", 2 * 1000, 10, this);
        }
    }

    /**
     * Registered in initView and unregistered in onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_VISITED_COSTUMER".equals(action)) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onDestroy() {
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;
        // The catch covers the case where the receiver was never registered, since unregistering
        // an unknown receiver throws IllegalArgumentException.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        IntentFilter filter = new IntentFilter("com.telvanex.main.action.ACTION_VISITED_COSTUMER");
        Utils.registerReceiver(getActivity(), mReceiver, filter);

        //定位
        if (locationManagerProxy == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        }
        // Reuses the proxy made in onCreate when it still exists.
        locationManagerProxy.requestLocationData("lbs", 2 * 1000, 10, this);
        findView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_visit_customer;
    }

    public void findView() {
        // Gestures, zoom controls and the location button are all disabled, so the map only moves
        // when onLocationChanged animates it.
        mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.visicustomermap)).getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.setMyLocationType(1);

        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        Component component = components.get("customers");
        // The datasource name comes from the "dsname" element of the "list" child of the
        // "customers" component; a missing "customers" entry makes component null and this line
        // throws.
        dsName = component.getChildCmp("list").selectSingleElement("dsname").getValue();

        listView = (ListView) findViewById(R.id.vclistview);
        adapter = new VisitCustomerWidgetAdapter(mContext, component, mAppId, mFunId);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        mMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {

            }
        });
    }

    /**
     * listview item  点击事件
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row is expected to be a LinearLayout whose first child is the list item; any
            // other row type makes this cast throw.
            final View listitem = ((LinearLayout) view).getChildAt(0);
            if (listitem instanceof WeListItem) {
                final JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
                final Component cmp = ((Mapp.IDefine) listitem).getComponent();
                // Only items whose component defines a click action get the confirmation dialog;
                // other taps do nothing.
                if (cmp.getClick() != null) {
                    final DialogSure dialogSure = new DialogSure((Activity) mContext);
                    dialogSure.setTipMsg(mContext.getString(R.string.txt_sure_visit_retail));
                    dialogSure.setLeftButton(mContext.getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogSure.dimissDialog();
                        }
                    });
                    dialogSure.setRightButton(mContext.getString(R.string.txt_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click receives the row view and the row's JSON data, then the
                            // activity is closed.
                            cmp.getClick().fire(listitem, data);
                            getActivity().finish();
                        }
                    });
                }
            }
        }
    };

    /**
     * Converts the fix to a LatLng, passes it to the adapter, clears old markers, places a hue-0
     * default marker and animates to zoom 17. Updates then stop after this single fix, and the
     * proxy is nulled so onPause and onDestroy skip it.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions();

            LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
            adapter.selectCurrentLocation(latLng);
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0.0F));
            markerOptions.position(latLng);
            CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(latLng, 17);
            mMap.clear();
            mMap.addMarker(markerOptions);
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

            adapter.notifyDataSetChanged();
            located = true;
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
            locationManagerProxy = null;
        }
    }

    /**
     * Required by the listener interface; only the AMapLocation overload above acts on a fix.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }

    @Override
    public void onCached(JSONObject data) {
        // Clearing first means a response without a "data" array leaves the adapter empty rather
        // than showing old rows.
        adapter.clear();
        if (data.optJSONArray("data") != null) {
            adapter.addAll(Utils.toList(data.optJSONArray("data")));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRespond(JSONObject data) {
        adapter.clear();
        if (data.optJSONArray("data") != null) {
            adapter.addAll(Utils.toList(data.optJSONArray("data")));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void inject(View view) {
        // Builds the fragment component from the app and activity components; the host activity
        // must be a BaseActivity, or the cast throws.
        DaggerWeFragmentComponent.builder().baseComponent(DaggerApp.getComponent()).activityComponent(((BaseActivity) getActivity()).getComponent()).fragmentModule(new FragmentModule(this)).dsModule(new DsModule()).build().inject(this);
    }
}
