/*
 * Drives a customer add/edit form: it inflates the "checkbody" table component into the container,
 * checks the fields when submit is tapped, and fills address and coordinates from a single AMap
 * location fix or from a place picked in another function screen. findView runs from initView and
 * sets dsname for the two edit function ids, and onActivityCreated loads a record only if dsname
 * is already set. The presenter returns the record through onCached or onRespond, and
 * onDataRequested binds its first row into the form. locationManagerProxy and mPoiItem are shared
 * by the lifecycle and location callbacks: a null proxy means no request is running, and a set
 * mPoiItem stops onResume from asking again.
 */
package com.telvanex.main.fragment.app;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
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
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the AMap listener for the location fix and as the view that the injected presenter
 * reports loaded data to.
 */
public class AddCustomerWidget extends WeWidget implements AMapLocationListener,GetDsMvpView{

    /**
     * Set through inject() by AddCustomerWidget_MembersInjector, and used only when dsname is
     * non-empty.
     */
    @Inject
    GetDsPresenter presenter;
    /**
     * Child components of "widgetcustom", keyed by their "id" attribute, so a later duplicate id
     * replaces an earlier one.
     */
    private Map<String, Component> components = new HashMap<String, Component>();
    private InflaterManager instance;
    private View checkbody;
    /**
     * Null once a fix has arrived, after onPause, or after onDestroy, and each of these first
     * removes updates and destroys the proxy.
     */
    private LocationManagerProxy locationManagerProxy;
    private EditText mcustomer;// 输入客户
    private EditText mcontact;// 输入联系人
    private EditText mphone;// 输入手机号
    private LinearLayout ll;
    private WeText btnsubmmit;
    /**
     * Set only for the edit function ids, and stays null when adding, so nothing is loaded.
     */
    private String dsname;
    // 手动输入地址 定位地址

    private WeText address;
    private WeText latitude;
    private WeText longitude;

    /**
     * onActivityResult handles only this request code, which modifyAdress uses when it opens the
     * place picker.
     */
    private static final int RQ_SELECT_LOCATION = 10001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This only creates the proxy; location updates start in initView.
        locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!WeUtils.isEmptyOrNull(dsname)){
            Datasource.Item dsitem = WeUtils.getDsItem(mAppId,mFunId,dsname);
            String openid = ConstManager.getInstance(getActivity()).getConst("OPENID");
            presenter.load(dsitem,openid,mAppId,mFunId);
        }

    }
    @Override
    public void onPause() {

        super.onPause();
        // Stops updates while paused so no callback touches the form, and the null tells onResume
        // to restart them.
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(AddCustomerWidget.this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests location again if a pause released the proxy before any place was set.
        if (locationManagerProxy == null && mPoiItem == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
            locationManagerProxy.requestLocationData(
                    "lbs", 2000L, 10.0F, AddCustomerWidget.this);
        }
    }

    @Override
    public void onDestroy() {

        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(AddCustomerWidget.this);
            locationManagerProxy.destroy();
        }
        locationManagerProxy = null;

        // Reverses the bind made at the end of addCustomer on the same container.
        BindManager.getInstance(getActivity()).unbind(ll);
        super.onDestroy();
    }



    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.initView(inflater, container, savedInstanceState);

        // The proxy can already be null here, for example when the view is rebuilt after a fix
        // released it.
        if (locationManagerProxy == null) {
            locationManagerProxy = LocationManagerProxy.getInstance(getActivity());
        }
        // Asks the "lbs" provider for updates at least 2000 ms and 10 m apart, and
        // onLocationChanged stops them after the first non-null fix.
        locationManagerProxy.requestLocationData(
                "lbs", 2000L, 10.0F, AddCustomerWidget.this);
        findView();
    }

    /**
     * The chosen place; it is set by a location fix or by a picker result.
     */
    private PoiItem mPoiItem;

    private void findView() {


        Component[] childCmps = getComponent().getChildCmps("widgetcustom");

        for (Component childCmp : childCmps) {

            childCmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            childCmp.setFunId(mFunId);
            components.put(childCmp.getAttribute("id"), childCmp);
        }

        instance = InflaterManager.getInstance(getActivity());

        // Needs a child with id "checkbody" that holds a "table" child, or the lookup fails with a
        // null pointer.
        Component checkbodyCmp = components.get("checkbody").getChildCmp("table");
        checkbodyCmp.setAppId(mAppId);
        checkbodyCmp.setFunId(mFunId);
        checkbody = instance.inflate(getActivity(), checkbodyCmp, mAppId, getChildFragmentManager());

        ll = (LinearLayout) findViewById(R.id.container);
        // The table is added before addCustomer, so its field ids can be found with findViewById.
        ll.addView(checkbody);
        //如果是修改，记下数据源名称以便获取数据并绑定到控件显示
        if(mFunId!=null) {
            if (mFunId.equals("updoredit_customer") || mFunId.equals("updoredit_retai")) {

                dsname = getComponent().selectSingleElement("dsname").getValue().trim();
            }
            addCustomer();
        }

    }



    /**
     * Only the first object in the "data" array is bound, and an empty or missing array leaves the
     * form as it is.
     */
    private void onDataRequested(JSONObject jsonObject){
        // The response can arrive after the fragment is detached, and then there is no form to
        // fill.
        if(!isAdded()){
            return;
        }
        try {
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            if(jsonArray != null && jsonArray.length()>0){
                JSONObject data = jsonArray.getJSONObject(0);
                MappUtils.setValue(checkbody,data);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 填充字段信息
     */
    private void addCustomer() {
        // Only this function id reads the customer name, so for other ids mcustomer stays null and
        // both name checks are skipped.
        if(mFunId.equals("addoredit_customer")) {
            mcustomer = (EditText) findViewById(Utils.generateId("CusName"));
        }
        mcontact = (EditText) findViewById(Utils.generateId("ContactUser"));
        mphone = (EditText) findViewById(Utils.generateId("ContactMobile"));
        // The button is looked up in the whole activity, not just this widget's view, and if it is
        // missing no checks are wired.
        btnsubmmit = (WeText) getActivity().findViewById(Utils.generateId("btn_submmit"));
        if(btnsubmmit!=null){
            btnsubmmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mcustomer!=null) {
                        if (TextUtils.isEmpty(mcustomer.getText().toString())) {
                            ((BaseActivity) getActivity()).toast(getText(R.string.txt_enter_customer_name).toString());
                            return;
                        }
                    }
                        if(mcustomer!=null) {
                            if (mcustomer.getText().toString().length() > 20) {
                                ((BaseActivity) getActivity()).toast(getText(R.string.length_enter_customer_name).toString());
                                return;
                            }
                        }
                            // The contact and phone fields are used without null checks, so every
                            // layout must contain them.
                            if (TextUtils.isEmpty(mcontact.getText().toString())) {
                                ((BaseActivity) getActivity()).toast(getText(R.string.txt_enter_contacts_name).toString());
                                return;
                            }
                            if (mcontact.getText().toString().length()>20) {
                                ((BaseActivity) getActivity()).toast(getText(R.string.length_enter_customer_name).toString());
                                return;
                            }
                            if (TextUtils.isEmpty(mphone.getText().toString())) {
                                ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1_empty).toString());

                                return;
                            }
                            // Accepts exactly 11 digits that start with 1: "13800138000" passes,
                            // while "23800138000" or the 10-digit "1380013800" shows the error.
                            if (!mphone.getText().toString().matches("^1[0-9]{10}$")) {
                                ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1).toString());

                                return;
                            }

                            // The configured click action fires only after every check above has
                            // passed.
                            Component component = ((Mapp.IDefine) v).getComponent();
                            if (component.getClick() != null) {
                                component.getClick().fire(v, null);
                            }

                }
            });

        }

        address = (WeText) findViewById(Utils.generateId("address"));
        latitude = (WeText) findViewById(Utils.generateId("latitude"));
        longitude = (WeText) findViewById(Utils.generateId("longtitude"));


        if (address != null) {
            address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modifyAdress(v);
                }
            });
        }


        // Binding happens after the listeners are attached and covers the whole container,
        // including the inflated table.
        BindManager.getInstance(getActivity()).bind(ll);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other result, such as a cancel, leaves the current place and fields unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RQ_SELECT_LOCATION:
                    // A picked place replaces any located one, and because mPoiItem is now set,
                    // onResume will not start a new location request.
                    PoiItem poiItem = data.getParcelableExtra("data");
                    if (poiItem != null) {
                        this.mPoiItem = poiItem;
                        this.address.setValue(this.mPoiItem.getSnippet());
                        this.latitude.setValue(this.mPoiItem.getLatLonPoint().getLatitude());
                        this.longitude.setValue(this.mPoiItem.getLatLonPoint().getLongitude());
                    }
                    break;
            }
        }

    }

    @Override
    protected void inject(View view) {
        // Chains the app, activity and fragment components, so the host activity must be a
        // BaseActivity.
        DaggerWeFragmentComponent.builder().baseComponent(DaggerApp.getComponent()).activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this)).dsModule(new DsModule()).build().inject(this);
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null ) {
            LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
            // Builds a place with id "-1" that uses the fix's address as both title and snippet,
            // so the address field shows that address.
            this.mPoiItem = new PoiItem("-1", latLonPoint, aMapLocation.getAddress(), aMapLocation.getAddress());

            if (this.address != null) {
                this.address.setValue(this.mPoiItem.getSnippet());
            }
            if (this.latitude != null) {
                this.latitude.setValue(aMapLocation.getLatitude());
            }
            if (this.longitude != null) {
                this.longitude.setValue(aMapLocation.getLongitude());
            }

            // Releases the proxy after the first usable fix, so later moves do not overwrite the
            // fields.
            locationManagerProxy.removeUpdates(AddCustomerWidget.this);
            locationManagerProxy.destroy();
            locationManagerProxy = null;

        }
    }

    /**
     * Only the AMapLocation overload above is used, and the plain Android callbacks here do
     * nothing.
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
     * Cached and fresh results go through the same binding, so a fresh response overwrites values
     * shown from the cache.
     */
    @Override
    public void onCached(JSONObject jsonObject) {
        onDataRequested(jsonObject);
    }

    @Override
    public void onRespond(JSONObject jsonObject) {
        onDataRequested(jsonObject);
    }

    /**
     * Resolves the tapped field's click function through MappManager and opens it in a
     * BaseActivity in FUNCTION mode, passing the app id and function id. If the view, component,
     * click or function is missing, nothing happens.
     */
    public void modifyAdress(View v) {
        if (v instanceof WeText) {
            Component component = ((WeText) v).getComponent();
            if (component != null) {
                Click click = component.getClick();
                if (click != null) {
                    String functionid = click.getFunId();
                    MappManager mappManager = MappManager.getInstance(getActivity());
                    Function function = mappManager.getFunction(mAppId, functionid);
                    if (function != null) {
                        Intent intent = new Intent(getActivity(), BaseActivity.class);
                        intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                        Bundle bundle = new Bundle();
                        bundle.putString("__KEY__APPID__", mAppId);
                        bundle.putString("__KEY__FUNID__", function.getFunctionid());
                        intent.putExtra("__KEY__DATA__", bundle);
                        // Started from the host activity with RQ_SELECT_LOCATION, and the chosen
                        // place comes back in the "data" extra that onActivityResult reads.
                        getActivity().startActivityForResult(intent, RQ_SELECT_LOCATION);
                    }
                }
            }
        }
    }
}
