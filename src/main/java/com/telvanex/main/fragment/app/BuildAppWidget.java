/*
 * A widget fragment that runs in one of two modes chosen by mFunId: "building" shows the current
 * Android and iOS compile state, and "version_list" shows a list of past versions. initView picks
 * the data source item for the mode and builds views from the child "widgetcustom" components,
 * keyed by their id attribute. onActivityCreated then asks the injected presenter to load that
 * item, and the GetDsMvpView callbacks onRespond and onCached send the JSON to the handler for the
 * mode. In building mode, a bound binder reloads the data after each notification, and a
 * compile-result broadcast replaces the in-progress views in bodyspan (Android) and footerspan
 * (iOS) with result views. The components map, bodyspan and footerspan are shared by all these
 * paths, so findViewBuilding must run before anything is drawn.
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
import android.text.TextUtils;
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
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.data.IBinder;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeListItem;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.VersionListAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.listener.business.AppCompileListener;
import com.telvanex.main.model.AppCompileInfo;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuildAppWidget extends WeWidget implements GetDsMvpView {

    /**
     * Key of the Bundle extra that carries a compile result; the receiver reads six strings from
     * that Bundle.
     */
    public static final String COMPILE_RESULT_KEY = "compile_result_key";
    /**
     * Set in initView from mFunId; for any mode other than building or version_list it stays null,
     * and dsLoad then does nothing.
     */
    private Datasource.Item dsItem;
    /**
     * These six fields hold the latest compile-result broadcast and are passed straight on to
     * showCompileResult.
     */
    private String iosmsg;
    private String ioscode;
    private String androidmsg;
    private String androidcode;
    private String iosversion;
    private String version;

    /**
     * Set by inject(); dsLoad calls load on it, so it must be set before the first load.
     */
    @Inject
    GetDsPresenter presenter;
    private ListView listview;
    private VersionListAdapter adapter;
    private LinearLayout ll;
    private WeSpan iosfailed;
    private WeSpan androidfailed;
    /**
     * Host for the Android block, cleared and refilled by showBuild and showCompileResult; only
     * findViewBuilding sets it, so it stays null in version_list mode and those methods skip it.
     */
    private WeSpan bodyspan;
    /**
     * Host for the iOS block, handled in the same way as bodyspan.
     */
    private WeSpan footerspan;
    private MappManager mappManager;
    private InflaterManager instance;
    private HashMap<String, AppCompileInfo> map = new HashMap<>();
    private AppCompileInfo tempInfo;
    /**
     * Child widgetcustom templates keyed by their id attribute; a later duplicate id replaces the
     * earlier entry. The render methods look templates up by fixed keys such as compile, win_code
     * and failed_text.
     */
    private Map<String, Component> components = new HashMap<String, Component>();

    @Override
    protected int getLayoutId() {
        // version_list gets the list layout; every other mode, building included, uses the generic
        // widget layout.
        return mFunId.equals("version_list") ? R.layout.fragment_version_list : R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        mappManager = MappManager.getInstance(getActivity());
        instance = InflaterManager.getInstance(getActivity());

        if (mFunId.equals("building")) {
            // In building mode, any notification on the component's bind id triggers a reload; the
            // type argument is ignored.
            BindManager.getInstance(getActivity()).bind(getComponent().getBindId(), new IBinder() {
                @Override
                public void notifyBinder(String type) {
                    Handler handler = new Handler();
                    // Handler() binds to the looper of the thread that runs notifyBinder, and the
                    // reload runs 200 ms later on that looper.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dsLoad();
                        }
                    }, 200);

                }
            });
        }

        // Only these two modes get a data source item and view lookup.
        if (mFunId.equals("building")) {
            dsItem = MappUtils.getDsItem(getActivity(), mAppId, mFunId, "getcompile");
            findViewBuilding();
        } else if (mFunId.equals("version_list")) {
            dsItem = MappUtils.getDsItem(getActivity(), mAppId, mFunId, "gethistory");
            findViewVersionList();
        }

        // The receiver is registered in every mode, but showCompileResult draws only into bodyspan
        // and footerspan, which only building mode sets.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.action.ACTION_COMPILE_RESULT");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after initView has chosen dsItem.
        dsLoad();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in initView.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Sends dsItem with the OPENID constant, the app id and the mode to the presenter; the results
     * come back through onCached or onRespond.
     */
    private void dsLoad() {
        if (dsItem != null) {
            String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
            presenter.load(dsItem, openId, mAppId, mFunId);
        }
    }


    private void findViewBuilding() {
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        for (Component cmp : widgetCustoms) {
            // Every child template gets the app id that WeUtils derives from the parent component
            // and the fragment arguments.
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        ll = (LinearLayout) findViewById(R.id.container);

        // The compile template is inflated into the container with this widget's own app and mode
        // ids, overriding the app id set above.
        Component childCmp = components.get("compile");
        childCmp.setAppId(mAppId);
        childCmp.setFunId(mFunId);
        instance.inflate(getActivity(), childCmp, mAppId, ll, getChildFragmentManager());

        // These generated ids must match span ids inside the compile template; if either id is
        // absent, its field stays null and the render methods skip that platform.
        bodyspan = (WeSpan) findViewById(Utils.generateId("compile_body_compile"));
        footerspan = (WeSpan) findViewById(Utils.generateId("compil_footer_compile"));

    }

    private void findViewVersionList() {
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }

        listview = (ListView) findViewById(R.id.getversionlist);
        // The adapter receives the templates so it can build list rows from them.
        adapter = new VersionListAdapter(getActivity(), components, getChildFragmentManager(), mAppId, mFunId);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(mItemClickListener);
        // A transparent selector removes the default press highlight from rows.
        listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Redraws each platform block from a broadcast result. A block is rebuilt only if its span
     * exists and WeUtils.isEmptyOrNull rejects its code. A code of exactly "success" sets the
     * success status, the download text from msg (when not empty) and the win_code template; any
     * other code sets the failure status and failed_text. For example, androidcode "error" with an
     * iOS code that fails the check redraws only the Android block, as failed.
     */
    public void showCompileResult(String androidcode, String androidmsg, String version, String ioscode, String iosmsg, String iosversion) {
        if (bodyspan != null && !WeUtils.isEmptyOrNull(androidcode)) {
            bodyspan.removeAllViews();
            Component android = components.get("compiled_andorid");
            android.setFunId(mFunId);
            instance.inflate(getActivity(), android, mAppId, bodyspan, null);
            // Looked up after inflating, so it is the inner span of the new views; it receives the
            // success or failure sub-template.
            androidfailed = (WeSpan) bodyspan.findViewById(Utils.generateId("failed_compiled_andorid"));
            WeText status = (WeText) bodyspan.findViewById(Utils.generateId("status_compiled_andorid"));
            WeText androidUrl = (WeText) bodyspan.findViewById(Utils.generateId("down_url_compiled_andorid"));

            WeText androidversion = (WeText) bodyspan.findViewById(Utils.generateId("version_compiled_andorid"));
            if (androidversion != null) {
                androidversion.setValue(version);
            }

            // All three views must exist; otherwise the block stays as inflated, with only the
            // version filled in.
            if ((status != null) && (androidUrl != null) && (androidfailed != null)) {
                if (androidcode.equals("success")) {
                    status.setValue("编译成功");
                    if (!TextUtils.isEmpty(androidmsg)) {
                        androidUrl.setValue(androidmsg);
                    }
                    androidfailed.removeAllViews();
                    Component androidsuccess = components.get("win_code");
                    androidsuccess.setFunId(mFunId);
                    instance.inflate(getActivity(), androidsuccess, mAppId, androidfailed, null);
                } else {
                    status.setValue("编译失败");
                    androidfailed.removeAllViews();
                    Component androidfail = components.get("failed_text");
                    androidfail.setFunId(mFunId);
                    instance.inflate(getActivity(), androidfail, mAppId, androidfailed, null);
                }
            }
        }
        if (footerspan != null && !WeUtils.isEmptyOrNull(ioscode)) {
            footerspan.removeAllViews();
            Component foot = components.get("compiled_ios");
            foot.setFunId(mFunId);
            instance.inflate(getActivity(), foot, mAppId, footerspan, null);
            // The inner span id in the iOS template is "failed", not the platform-suffixed form
            // the Android template uses.
            iosfailed = (WeSpan) footerspan.findViewById(Utils.generateId("failed"));
            WeText status = (WeText) footerspan.findViewById(Utils.generateId("status_compiled_ios"));
            WeText iosUrl = (WeText) footerspan.findViewById(Utils.generateId("down_url_compiled_ios"));

            WeText iosVersion = (WeText) footerspan.findViewById(Utils.generateId("version_compiled_ios"));
            if (iosVersion != null) {
                iosVersion.setValue(iosversion);
            }

            if ((status != null) && (iosUrl != null) && (iosfailed != null)) {
                if (ioscode.equals("success")) {
                    status.setValue("编译成功");
                    if (!TextUtils.isEmpty(iosmsg)) {
                        iosUrl.setValue(iosmsg);
                    }
                    iosfailed.removeAllViews();
                    Component iossuccess = components.get("win_code");
                    iossuccess.setFunId(mFunId);
                    instance.inflate(getActivity(), iossuccess, mAppId, iosfailed, null);
                } else {
                    status.setValue("编译失败");
                    iosfailed.removeAllViews();
                    Component iosfail = components.get("failed_text");
                    iosfail.setFunId(mFunId);
                    instance.inflate(getActivity(), iosfail, mAppId, iosfailed, null);
                }
            }
        }
    }

    /**
     * Handles the compile list only when returncode is "0000". An entry of type "1" marks Android
     * as compiling and type "2" marks iOS; if several entries share a type, the last one wins.
     * Each entry's per-platform statuses are also stored in the shared AppCompileListener under
     * its appid, updating the existing record or creating a new one.
     */
    private void onBuildingDataRequested(JSONObject data) {
        JSONObject androidJson = null;
        JSONObject IOSJson = null;
        String showAndroid = null;
        String showIOS = null;
        AppCompileListener appCompileListener = AppCompileListener.getInstance();
        if (data != null && "0000".equals(data.optString("returncode"))) {
            try {
                JSONArray array = data.optJSONArray("data");
                if (array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);
                        String temp_type = object.optString("type");
                        String appid = object.optString("appid");
                        if (temp_type.equals("1")) {
                            showAndroid = temp_type;
                            androidJson = object;
                        } else if (temp_type.equals("2")) {
                            showIOS = temp_type;
                            IOSJson = object;
                        }

                        if (appCompileListener.isContainsItem(appid)) {
                            AppCompileInfo temp = appCompileListener.getMapItem(appid);
                            temp.setCompileStatusAndroid(object.optString("compile_status_android"));
                            temp.setCompileStatusIos(object.optString("compile_status_ios"));
                            appCompileListener.putMap(temp);
                        } else {
                            AppCompileInfo temp = new AppCompileInfo();
                            temp.setAppid(appid);
                            temp.setCompileStatusAndroid(object.optString("compile_status_android"));
                            temp.setCompileStatusIos(object.optString("compile_status_ios"));
                            appCompileListener.putMap(temp);
                        }
                    }
                }
            } catch (JSONException e) {
                // An element that cannot be read ends the loop early, yet showBuild below still
                // runs with what was collected up to that point.
                e.printStackTrace();
            }
            // Also runs for an empty array; both flags then stay null and both spans are cleared.
            showBuild(showAndroid, androidJson, showIOS, IOSJson);
        }
    }

    /**
     * On a "0000" returncode, replaces the list contents with the data array and scrolls back to
     * the top. An exception after clear() can leave the list empty.
     */
    private void onVersionLsitDataRequested(JSONObject data) {
        if (data != null && data.optString("returncode").equals("0000")) {
            try {
                adapter.clear();
                JSONArray array = data.optJSONArray("data");
                adapter.addAll(Utils.toList(array));
                listview.setSelection(0);
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the in-progress template for each platform flagged by onBuildingDataRequested and
     * fills in its version from the entry's appver. A null flag clears that platform's span, so a
     * platform missing from the response disappears.
     */
    private void showBuild(String showAndroid, JSONObject androidJson, String showIOS, JSONObject IOSJson) {
        if (!WeUtils.isEmptyOrNull(showAndroid) && showAndroid.equals("1")) {
            if (bodyspan != null) {
                bodyspan.removeAllViews();
                Component android = components.get("compilling_andorid");
                android.setFunId(mFunId);
                instance.inflate(getActivity(), android, mAppId, bodyspan, null);
                if (androidJson != null) {
                    WeText androirver = (WeText) bodyspan.findViewById(Utils.generateId("version_compilling_andorid"));
                    if (androirver != null) {
                        androirver.setValue(androidJson.optString("appver"));
                    }
                }
            }
        } else if (showAndroid == null) {
            if (bodyspan != null) {
                bodyspan.removeAllViews();
            }
        }
        if (!WeUtils.isEmptyOrNull(showIOS) && showIOS.equals("2")) {

            if (footerspan != null) {
                footerspan.removeAllViews();
                Component foot = components.get("compilling_ios");
                foot.setFunId(mFunId);
                instance.inflate(getActivity(), foot, mAppId, footerspan, null);
                if (IOSJson != null) {
                    WeText iosver = (WeText) footerspan.findViewById(Utils.generateId("version_compilling_ios"));
                    if (iosver != null) {
                        iosver.setValue(IOSJson.optString("appver"));
                    }
                }
            }
        } else if (showIOS == null) {
            if (footerspan != null) {
                footerspan.removeAllViews();
            }
        }
    }

    /**
     * Passes a row click to the click action of the WeListItem that is the row's first child,
     * along with the row's JSON item. Row views must be LinearLayouts; rows whose first child is
     * something else, or whose component has no click, are ignored.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            LinearLayout layout = ((LinearLayout) view);
            View tempview = layout.getChildAt(0);
            if (tempview instanceof WeListItem) {
                JSONObject data = (JSONObject) parent.getAdapter().getItem(position);
                Component cmp = ((Mapp.IDefine) tempview).getComponent();
                if (cmp.getClick() != null) {
                    cmp.getClick().fire(tempview, data);
                }
            }

        }
    };

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Accepts only the compile-result action, and only while the fragment is attached, so
            // views are not touched after detach.
            if ("com.telvanex.main.action.ACTION_COMPILE_RESULT".equals(action) && isAdded()) {
                // The result Bundle is expected under COMPILE_RESULT_KEY.
                Bundle bundle = intent.getBundleExtra(COMPILE_RESULT_KEY);
                androidcode = bundle.getString("androidcode");
                ioscode = bundle.getString("ioscode");
                androidmsg = bundle.getString("androidmsg");
                iosmsg = bundle.getString("iosmsg");
                version = bundle.getString("version");
                iosversion = bundle.getString("iosversion");
                showCompileResult(androidcode, androidmsg, version, ioscode, iosmsg, iosversion);
            }
        }
    };

    @Override
    protected void inject(View view) {
        // Builds the fragment injector from the app and host-activity components, which sets
        // presenter; the host activity must be a BaseActivity.
        DaggerWeFragmentComponent
                .builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build().inject(this);
    }

    @Override
    public void onCached(JSONObject data) {
        // Cached data is used only for the version list; building mode waits for a fresh response.
        if (mFunId.equals("version_list")) {
            onVersionLsitDataRequested(data);
        }
    }

    @Override
    public void onRespond(JSONObject data) {
        // Fresh data goes to the handler for the current mode; other modes ignore it.
        if (mFunId.equals("building")) {
            onBuildingDataRequested(data);
        } else if (mFunId.equals("version_list")) {
            onVersionLsitDataRequested(data);
        }
    }
}
