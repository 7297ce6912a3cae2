/*
 * Shows a check-in form that takes a location fix, measures its straight-line distance to a
 * configured company point, and refuses check-in beyond a configured range. initView reads the
 * company name, "lat,lon" position and range from the mapp parameters. It then calls findView to
 * inflate "checkbody" and wire its fields and buttons, calls initData to parse the parameters, and
 * starts location updates. onLocationChanged fills the map and location fields and releases the
 * proxy after the first usable fix; onPause and onResume stop and may restart the search, sharing
 * the locationPaused flag. btnSend checks network, distance and fix state before passing the data
 * source name to the injected presenter.
 */
package com.telvanex.main.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.telvanex.core.common.Utils;
import com.telvanex.core.xml.dom.Element;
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
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.presenter.CheckInDistancePresenter;
import com.telvanex.main.service.MainService;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * 离员工企业地址的一定范围内才能签到
 */

public class CheckInDistanceWidget extends WeWidget implements AMapLocationListener, MvpView {
    private static final int RQ_SELECT_LOCATION = 10002;
    private WeText mDate;
    private WeText mMap;
    private WeText mLocation;
    private View mBtnSubmit;
    private WeText mSelectLocation;
    /**
     * Place shown in the form: set by the picker, or built from the first fix when no company name
     * is configured.
     */
    private PoiItem mPoiItem;
    /**
     * Null after onPause, onDestroy or the first usable fix, so code that calls it must create it
     * first, as initView and onResume do.
     */
    private LocationManagerProxy locationManagerProxy;
    private LinearLayout ll;
    @Inject
    CheckInDistancePresenter presenter;
    /**
     * Set by the first accepted btnSend and cleared only in findView, so the presenter is asked to
     * check in at most once per built view.
     */
    private boolean isSubmmit;

    // 登录企业的企业名称
    private String ename;
    // 企业地址经纬度 lat,lon
    private String position;
    //位置范围
    private String enabledis;
    private String source;
    private String styleid;

    /**
     * Stays null until a fix arrives in company mode, which btnSend reports as unable to locate.
     */
    private LatLng nowPoint;
    private LatLng companyPoint;
    /**
     * A coordinate of exactly 0 counts as not configured in every check in this class.
     */
    private double companyLongtitude;
    private double companyLatitude;
    /**
     * Meters parsed from enabledis; stays 0 when that parameter is empty.
     */
    private int distanceRange;
    private String companyName;
    /**
     * Stays 0.0 until a company-mode fix arrives, so the range check in btnSend passes before any
     * fix.
     */
    private double realDistance;
    /**
     * True when onPause cut off a search that had not yet produced a usable fix; onResume reads it
     * to decide on a restart.
     */
    private boolean locationPaused;

    /**
     * The proxy is created here. Location updates are requested in initView, and again in
     * onResume when onPause cut them off before a fix.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The proxy is still non-null here only while waiting for a usable fix, because
        // onLocationChanged releases it after one, so the flag marks only an interrupted search.
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
            locationPaused = true;
        }
        locationManagerProxy = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts an interrupted search when no place exists yet, or when company coordinates are
        // configured, where the distance needs a real fix even after a place was picked; && binds
        // tighter than ||, so the company test is one operand of the inner ||.
        if (locationPaused && (mPoiItem == null || !WeUtils.isEmptyOrNull(companyName) && companyLatitude != 0 && companyLongtitude != 0)) {
            locationPaused = false;
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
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
        BindManager.getInstance(getActivity()).unbind(ll);
        super.onDestroy();
    }

    /**
     * When no parameter bundle exists the fields stay null and initData leaves the company values
     * at 0. Views are found before updates are requested so the callback has fields to fill, and
     * locationPaused is cleared so the following onResume does not request updates a second time.
     */
    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        String unionId = MappUtils.unionId(mAppId, mFunId);
        Bundle bun = MappManager.getInstance(getActivity()).getParam(unionId);
        if (bun != null) {
            styleid = bun.getString("styleid");
            position = bun.getString("position");
            ename = bun.getString("ename");
            enabledis = bun.getString("enabledis");
        }
        findView();
        initData();
        if (locationManagerProxy == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        }
        locationManagerProxy.requestLocationData("lbs", 2000, 10, this);
        locationPaused = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    /**
     * Children of "widgetcustom" are keyed by their id attribute, a later duplicate replacing an
     * earlier one, and each gets this widget's app and function ids before "checkbody" is inflated
     * into the container.
     */
    private void findView() {
        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        final Map<String, Component> cmpMap = new HashMap<String, Component>();
        for (Component cmp : cmps) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            cmpMap.put(cmp.getAttribute("id"), cmp);
        }
        Component cmp = cmpMap.get("checkbody");
        ll = (LinearLayout) findViewById(R.id.container);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), cmp, mAppId, ll, getChildFragmentManager());

        mDate = (WeText) findViewById(Utils.generateId("date"));
        mMap = (WeText) findViewById(Utils.generateId("map"));
        mLocation = (WeText) findViewById(Utils.generateId("location"));

        // Looked up in the whole activity window, not only in this widget's view.
        mBtnSubmit = getActivity().findViewById(Utils.generateId("btn_submmit"));
        mSelectLocation = (WeText) findViewById(Utils.generateId("select_location"));
        isSubmmit = false;
        if (mDate != null) {
            mDate.setText(WeUtils.getStringDateTime(new Date(), "HH:mm"));
        }
        if (mBtnSubmit != null) {
            mBtnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSend();
                }
            });
        }
        if (mSelectLocation != null) {
            // Opens the function named by the field's click action as a FUNCTION-type
            // BaseActivity, passing the app and function ids in a data bundle.
            mSelectLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof WeText) {
                        Component cmp = ((WeText) v).getComponent();
                        if (cmp != null) {
                            Click click = cmp.getClick();
                            if (click != null) {
                                String function = click.getFunId();
                                MappManager mappManager = MappManager.getInstance(getActivity());
                                Function fun = mappManager.getFunction(mAppId, function);
                                if (fun != null) {
                                    Intent it = new Intent(getActivity(), BaseActivity.class);
                                    it.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                                    Bundle bundle = new Bundle();
                                    bundle.putString("__KEY__APPID__", mAppId);
                                    bundle.putString("__KEY__FUNID__", fun.getFunctionid());
                                    it.putExtra("__KEY__DATA__", bundle);
                                    // Started from the host activity, so the result reaches that
                                    // activity first; onActivityResult here sees it only when the
                                    // activity passes it on.
                                    getActivity().startActivityForResult(it, RQ_SELECT_LOCATION);
                                }
                            }
                        }
                    }
                }
            });
        }
        BindManager.getInstance(getActivity()).bind(ll);
    }

    /**
     * Example: position "30.5,114.3" gives companyLatitude 30.5 and companyLongtitude 114.3, and
     * enabledis "300" gives a range of 300; a non-numeric value throws NumberFormatException.
     */
    private void initData() {
        if (!WeUtils.isEmptyOrNull(ename)) {
            companyName = ename;
        }
        if (!WeUtils.isEmptyOrNull(position)) {
            String[] temp = position.split(",");
            if (temp != null) {
                companyLatitude = new Double(temp[0]);
                companyLongtitude = new Double(temp[1]);
            }
        }
        if (!WeUtils.isEmptyOrNull(enabledis)) {
            distanceRange = new Integer(enabledis);
        }
        //手机型号
        source = android.os.Build.MODEL;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RQ_SELECT_LOCATION) {
                Parcelable it = data.getParcelableExtra("data");
                if (it != null) {
                    // The picked place fills both fields, but nowPoint and realDistance keep their
                    // values, so the range check still uses the last fix.
                    PoiItem item = (PoiItem) it;
                    mPoiItem = item;
                    mLocation.setValue(mPoiItem.getSnippet());
                    // The concatenation serves as the format string and has no '%', so it comes
                    // back unchanged, e.g. "30.5,114.3".
                    String location = String.format(mPoiItem.getLatLonPoint().getLatitude() + "," + mPoiItem.getLatLonPoint().getLongitude());
                    mMap.setValue(location);
                }
            }
        }
    }

    /**
     * Casts the host to BaseActivity to reach its component, so the host must be one; the built
     * component fills the presenter field.
     */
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
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Company mode: the fix becomes nowPoint and its distance is shown, then the proxy is
            // released so later fixes are not taken.
            if (!WeUtils.isEmptyOrNull(companyName) && companyLatitude != 0 && companyLongtitude != 0) {
                companyPoint = new LatLng(companyLatitude, companyLongtitude);
                nowPoint = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                String location = String.format(aMapLocation.getLatitude() + "," + aMapLocation.getLongitude());
                mMap.setValue(location);
                //获取真实距离
                realDistance = AMapUtils.calculateLineDistance(companyPoint, nowPoint);
                //注意两位小数点
                DecimalFormat df = new DecimalFormat("0.00");
                // Example: 1234.5 meters from a company named A shows as "A(1234.50米)".
                String temp_s = companyName + "(" + df.format(realDistance) + "米)";
                mLocation.setValue(temp_s);
                locationManagerProxy.removeUpdates(this);
                locationManagerProxy.destroy();
                locationManagerProxy = null;
            } else {
                // A company name without usable coordinates: the fix is ignored, nothing is shown
                // and updates keep arriving.
                if (!WeUtils.isEmptyOrNull(ename)) {
                    return;
                }
                LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                // The place gets id "-1", with the fix's address as both its title and its
                // snippet.
                mPoiItem = new PoiItem("-1", latLonPoint, aMapLocation.getAddress(), aMapLocation.getAddress());
                mLocation.setValue(mPoiItem.getSnippet());
                mMap.setValue(mPoiItem.getLatLonPoint().toString());
                locationManagerProxy.removeUpdates(this);
                locationManagerProxy.destroy();
                locationManagerProxy = null;
            }
        }
    }

    /**
     * Plain Location callbacks do nothing; only AMapLocation fixes are handled.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Does nothing without a "dsname" value. Checks run in order: network, range, missing fix in
     * company mode, then empty map text without company coordinates. Example: with range 300 and
     * realDistance 350.2 the out-of-range toast appears; with no fix yet realDistance is 0, passes
     * the range check, and the next check reports unable to locate.
     */
    public void btnSend() {
        Element element = getComponent().selectSingleElement("dsname");
        String dsname = element.getValue();
        if (!WeUtils.isEmptyOrNull(dsname)) {
            if (!Utils.hasNetwork(getActivity())) {
                MainService.toast(R.string.txt_current_no_network);
                return;
            }
            if (realDistance > distanceRange) {
                MainService.toast("当前位置不在签到位置周边[" + distanceRange + "]米内");
                return;
            }
            if (!WeUtils.isEmptyOrNull(companyName) && companyLatitude != 0 && companyLongtitude != 0 && nowPoint == null) {
                MainService.toast(R.string.tip_unable_to_locate);
                return;
            }
            if ((companyLatitude == 0 || companyLongtitude == 0) && WeUtils.isEmptyOrNull(mMap.getText().toString())) {
                MainService.toast(R.string.tip_unable_to_locate);
                return;
            }
            if (!isSubmmit) {
                isSubmmit = true;
                presenter.checkIn(dsname, mAppId, mFunId);
            }
        }
    }
}
