/*
 * Shows a check-in form that fills its location and map fields from the first location fix or from
 * a place picked in another screen. Before check-in it makes sure a place with an address exists.
 * initView requests location updates, inflates "checkbody" into the container and wires the picker
 * and submit buttons. onLocationChanged and onActivityResult both set mPoiItem, which btnSend
 * reads. The proxy is released after the first fix, on pause and on destroy, and onResume restarts
 * the search only while no place is known.
 */
package com.telvanex.main.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.service.MainService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CheckInWidget extends WeWidget implements AMapLocationListener {
    /**
     * Request code for the picker; results carrying any other code are ignored.
     */
    private static final int RQ_SELECT_LOCATION = 10001;
    private WeText mDate;
    private WeText mMap;
    private WeText mLocation;
    private WeText mSelectLocation;
    private View mBtnSubmmit;
    /**
     * Null until a fix or the picker supplies a place, which btnSend then requires.
     */
    private PoiItem mPoiItem;
    private LocationManagerProxy locationManagerProxy;
    private LinearLayout ll;
    private boolean isSubmmit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new search starts only when none runs and no place is known, so a place from a fix or
        // the picker survives pause and resume; right after initView either the proxy still exists
        // or a place was set, so no second request is made.
        if (locationManagerProxy == null && mPoiItem == null) {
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

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // onPause may already have released the proxy made in onCreate.
        if (locationManagerProxy == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        }
        locationManagerProxy.requestLocationData("lbs", 2000, 10, this);
        // Children of "widgetcustom" are keyed by id attribute, a later duplicate replacing an
        // earlier one, and each gets this widget's app and function ids before "checkbody" is
        // inflated.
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
        mSelectLocation = (WeText) findViewById(Utils.generateId("select_location"));
        // Found in the whole activity window, not only in this widget's view.
        mBtnSubmmit = getActivity().findViewById(Utils.generateId("btn_submmit"));
        if (mBtnSubmmit != null) {
            mBtnSubmmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnSend();
                }
            });
        }
        if (mSelectLocation != null) {
            // Opens the function named by the field's click action as a FUNCTION-type
            // BaseActivity; the result goes to the host activity, which must pass it on for
            // onActivityResult here to see it.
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
                                    getActivity().startActivityForResult(it, RQ_SELECT_LOCATION);
                                }
                            }
                        }
                    }
                }
            });
        }
        if (mDate != null) {
            mDate.setText(WeUtils.getStringDateTime(new Date(), "HH:mm"));
        }
        BindManager.getInstance(getActivity()).bind(ll);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == RQ_SELECT_LOCATION) {
                Parcelable it = data.getParcelableExtra("data");
                if (it != null) {
                    // The picked place replaces mPoiItem; the map field shows its LatLonPoint's
                    // toString text.
                    PoiItem item = (PoiItem) it;
                    mPoiItem = item;
                    mLocation.setValue(mPoiItem.getSnippet());
                    mMap.setValue(mPoiItem.getLatLonPoint().toString());
                }
            }
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Any non-null fix becomes the place, with id "-1" and its address as both title and
        // snippet, and the proxy is released so only the first fix counts.
        if (aMapLocation != null) {
            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            mPoiItem = new PoiItem("-1", latLonPoint, aMapLocation.getAddress(), aMapLocation.getAddress());
            mLocation.setValue(mPoiItem.getSnippet());
            mMap.setValue(mPoiItem.getLatLonPoint().toString());
            locationManagerProxy.removeUpdates(this);
            locationManagerProxy.destroy();
            locationManagerProxy = null;
        }
    }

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
     * Reads the "checktype" parameter for this app and function, falling back to "签到" when it is
     * empty or null.
     */
    private String getTitle() {
        MappManager mappManager = MappManager.getInstance(getActivity());
        Bundle bun = mappManager.getParam(MappUtils.unionId(mAppId, mFunId));
        String title = bun.getString("checktype");
        if (WeUtils.isEmptyOrNull(title)) {
            title = "签到";
        }
        return title;
    }

    private void btnSend() {
        Element element = getComponent().selectSingleElement("dsname");
        String dsname = element.getValue();
        if (!WeUtils.isEmptyOrNull(dsname)) {
            // A fix whose address is empty fails here even though it has coordinates, because the
            // snippet holds that address.
            if (mPoiItem == null || WeUtils.isEmptyOrNull(mPoiItem.getSnippet())) {
                MainService.toast(R.string.tip_unable_to_locate);
                return;
            }
            // isSubmmit is set by the first tap that passes these checks.
            if (!isSubmmit) {
                isSubmmit = true;
            }
        }
    }
}
