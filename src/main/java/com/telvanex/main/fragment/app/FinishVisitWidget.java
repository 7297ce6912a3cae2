/*
 * Ends a customer visit by showing a form with address, coordinates and a note, filled from a
 * one-shot device fix or from a location picked in another function screen, and submitting it
 * through an injected presenter. Location updates are requested in initView and again in onResume
 * only while no location is known. The first fix stores a PoiItem, fills the fields and releases
 * the location proxy; onPause and onDestroy release it as well. Tapping the address opens the
 * function named by its click definition for a result that onActivityResult applies, and
 * submitting requires a non-empty note.
 */
package com.telvanex.main.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.telvanex.core.common.Utils;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.presenter.FinishVisitPresenter;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * 结束拜访
 */
public class FinishVisitWidget extends WeWidget implements AMapLocationListener, MvpView {

    /**
     * Request code that onActivityResult matches to recognise the location picker's result.
     */
    private static final int RQ_SELECT_LOCATION = 10001;

    private WeText mLocation;
    private WeInputText note;
    private LinearLayout ll;
    private WeText latitude;
    private WeText longtitude;
    /**
     * Current location, set either by a device fix or by the picker; while it is non-null,
     * onResume does not request new updates.
     */
    private PoiItem mPoiItem;
    private WeText btn_submmit;
    /**
     * Null whenever updates are inactive: after the first fix, on pause and on destroy.
     */
    private LocationManagerProxy locationManagerProxy;
    @Inject
    FinishVisitPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so initView finds an instance; initView creates one itself only when this
        // is null.
        locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RQ_SELECT_LOCATION) {
                // The picker returns a PoiItem under "data"; its snippet becomes the address and
                // its point fills the coordinate fields when both exist.
                PoiItem selectPoiItem = data.getParcelableExtra("data");
                if (selectPoiItem != null) {
                    mPoiItem = selectPoiItem;
                    mLocation.setValue(selectPoiItem.getSnippet());
                    if (null != latitude && null != longtitude){
                        latitude.setValue(selectPoiItem.getLatLonPoint().getLatitude());
                        longtitude.setValue(selectPoiItem.getLatLonPoint().getLongitude());
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationManagerProxy != null) {
            // Updates stop whenever the fragment leaves the foreground; onResume restarts them
            // only if no location has been obtained yet.
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: if a fix arrived before the pause, mPoiItem is set and nothing is requested; if
        // the pause came first, a new proxy is created and requests resume.
        if (locationManagerProxy == null && mPoiItem == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
            // Asks the "lbs" provider for updates at least 2000 ms and 10 m apart, delivered to
            // onLocationChanged.
            locationManagerProxy.requestLocationData("lbs", 2000, 10, this);
        }
    }

    @Override
    public void onDestroy() {
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;
        // Undoes the binding made at the end of initView.
        BindManager.getInstance(getActivity()).unbind(ll);
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        if (locationManagerProxy == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        }
        // First request on view creation; onResume skips its own request while this proxy is still
        // held.
        locationManagerProxy.requestLocationData("lbs", 2000, 10, this);
        Component[] childCmps = getComponent().getChildCmps("widgetcustom");
        Map<String,Component> components = new HashMap<>();
        for (Component cmp : childCmps) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"),cmp);
        }
        Component fucbody = components.get("fuc_body");
        ll = (LinearLayout) findViewById(R.id.container);
        // The form comes from the child component with id fuc_body; the fields below can only be
        // found after it is inflated into the container.
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), fucbody, mAppId, ll,getChildFragmentManager());

        mLocation = (WeText) findViewById(Utils.generateId("address"));
        latitude = (WeText) findViewById(Utils.generateId("latitude"));
        longtitude = (WeText) findViewById(Utils.generateId("longtitude"));
        note = (WeInputText) findViewById(Utils.generateId("note"));
        // Searched in the whole activity rather than this widget's layout; the listener is
        // attached only when the button implements Mapp.IDefine, which btnSubmmitButton needs to
        // read its component.
        btn_submmit = (WeText) getActivity().findViewById(Utils.generateId("btn_submmit"));

        if (null != btn_submmit && btn_submmit instanceof Mapp.IDefine){
            btn_submmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSubmmitButton(btn_submmit);
                }
            });
        }

        if (null != mLocation){
            mLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address field's click definition names the function to open; nothing
                    // opens if the field has no component or click, or the function is unknown.
                    if (v instanceof WeText) {
                        WeText text = (WeText) v;
                        Component component = text.getComponent();
                        if (component != null) {
                            Click click = component.getClick();
                            if (click != null) {
                                String functionid = click.getFunId();
                                MappManager instance = MappManager.getInstance(getActivity());
                                Function function = instance.getFunction(mAppId, functionid);
                                if (function != null) {
                                    Intent intent = new Intent(getActivity(), BaseActivity.class);
                                    intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                                    Bundle data = new Bundle();
                                    data.putString("__KEY__APPID__", mAppId);
                                    data.putString("__KEY__FUNID__", function.getFunctionid());
                                    intent.putExtra("__KEY__DATA__", data);
                                    // The app id and the function id travel in the data bundle,
                                    // and the result is matched by RQ_SELECT_LOCATION.
                                    getActivity().startActivityForResult(intent, RQ_SELECT_LOCATION);
                                }
                            }
                        }
                    }
                }
            });
        }
        // Bound after all listeners are set; unbound in onDestroy.
        BindManager.getInstance(getActivity()).bind(ll);
    }

    /**
     * Example: a fix at latitude 30.5, longitude 114.3 writes both coordinates, builds a PoiItem
     * with id "-1" whose title and snippet are both the fix's address, shows that address, then
     * stops updates.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            if (null != latitude && null != longtitude) {
                latitude.setValue(aMapLocation.getLatitude());
                longtitude.setValue(aMapLocation.getLongitude());
            }
            mPoiItem = new PoiItem("-1", latLonPoint, aMapLocation.getAddress(), aMapLocation.getAddress());
            if (null != mLocation) {
                mLocation.setValue(mPoiItem.getSnippet());
            }
            // Releasing here makes the fix one-shot; onResume will not restart updates because
            // mPoiItem is now set.
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
            locationManagerProxy = null;
        }
    }

    @Override
    protected void inject(View view) {
        // Builds the fragment's dependency component from the app-wide and activity components,
        // which fills the presenter field; the hosting activity is cast to BaseActivity.
        DaggerWeFragmentComponent
                .builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    /**
     * The platform Location callbacks from the listener interface are left empty; only
     * AMapLocation fixes are handled.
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

    public void btnSubmmitButton(View view){
        // An empty note only shows a toast and nothing is submitted.
        String content = note.getText().toString();
        if (WeUtils.isEmptyOrNull(content)){
            MainService.toast(getString(R.string.txt_enter_visit_customer_note));
        }else {
            if (!(view instanceof Mapp.IDefine)) {
                return;
            }

            Mapp.IDefine define = (Mapp.IDefine) view;
            Component cmp = define.getComponent();
            String appId = cmp.getAppId();
            // The data source id comes from the button's click definition, and MappUtils builds
            // the JSON parameters from the view.
            String dsid = cmp.getClick().getDsid();
            String json = MappUtils.genParamsJson(view, null);
            presenter.finishVisit(appId,dsid,json);
        }
    }

}
