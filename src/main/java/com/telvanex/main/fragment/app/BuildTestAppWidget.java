/*
 * Shows a test-build form with Android and iOS switches, three-part version inputs and a build
 * button, and proposes the next version numbers from the last build. initView calls findView,
 * which reads yun_appid from the stored function parameters, inflates the "buildapp_test" body and
 * looks up the form views; initView then attaches the listeners. In onActivityCreated, when
 * yun_appid is present, both switches are disabled and the injected presenter is asked for build
 * info. Its response reaches onRespond, which copies the first data record into the form and calls
 * changeVersion. changeVersion writes the bumped version into the input hints and re-enables the
 * switches.
 */
package com.telvanex.main.fragment.app;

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
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.framework.widget.WeSwitch;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.presenter.BuildAppPresenter;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildTestAppWidget extends WeWidget implements BuildAppPresenter.BuildAppMvpView {
    private WeText btnBuildApp;
    /**
     * When empty or null, no build info is requested and the switches keep their initial enabled
     * state.
     */
    private String yun_appid;
    /**
     * Filled from the response record by MappUtils.setValue; changeVersion parses these to find
     * the last version.
     */
    private WeText androidoldver;
    private WeText iosoldver;
    private WeText iosappver;
    private WeText androidappver;
    private WeInputText hunderdandroid;
    private WeInputText decadeandroid;
    private WeInputText unitandroid;
    private WeInputText hunderdios;
    private WeInputText decadeios;
    private WeInputText unitios;
    private WeSwitch swandroid;
    private WeSwitch swios;
    private LinearLayout ll;
    /**
     * Filled by inject through the Dagger fragment component.
     */
    @Inject
    BuildAppPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        findView();
        // The switches and button are used here without null checks, so the "buildapp_test" body
        // must define them.
        swandroid.setOnStateChangeListener(new WeSwitch.OnStateChangeListener() {
            @Override
            public void onChange(View v, boolean state) {
                changeBtnState();
            }
        });
        swios.setOnStateChangeListener(new WeSwitch.OnStateChangeListener() {
            @Override
            public void onChange(View v, boolean state) {
                changeBtnState();
            }
        });
        // makeAppver writes the version strings before the component's configured click action
        // fires, so that action runs with them in place.
        btnBuildApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeAppver();
                if (v instanceof Mapp.IDefine) {
                    Component cmp = ((Mapp.IDefine) v).getComponent();
                    Click click = cmp.getClick();
                    if (click != null) {
                        click.fire(v, null);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The switches are disabled while the request is outstanding; changeVersion re-enables
        // them once a response has been parsed.
        if (!WeUtils.isEmptyOrNull(yun_appid)) {
            swandroid.setEnabled(false);
            swios.setEnabled(false);
            String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
            presenter.getBuildInfo(yun_appid, openId, mAppId);
        }
    }

    private void findView() {
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        Component body = components.get("buildapp_test");
        ll = (LinearLayout) findViewById(R.id.container);
        // Parameters are keyed by MappUtils.unionId of the app and function ids.
        yun_appid = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId)).getString("yun_appid");
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), body, mAppId, ll, getChildFragmentManager());
        btnBuildApp = (WeText) findViewById(Utils.generateId("btn_build_test"));
        swandroid = (WeSwitch) findViewById(Utils.generateId("android_test"));
        swios = (WeSwitch) findViewById(Utils.generateId("ios_test"));
        androidoldver = (WeText) findViewById(Utils.generateId("appvers_test"));
        iosoldver = (WeText) findViewById(Utils.generateId("iosappvers_test"));
        androidappver = (WeText) findViewById(Utils.generateId("appver_test"));
        iosappver = (WeText) findViewById(Utils.generateId("iosappver_test"));
        hunderdandroid = (WeInputText) findViewById(Utils.generateId("hunderd_android_test"));
        decadeandroid = (WeInputText) findViewById(Utils.generateId("decade_android_test"));
        unitandroid = (WeInputText) findViewById(Utils.generateId("unit_android_test"));
        hunderdios = (WeInputText) findViewById(Utils.generateId("hunderd_ios_test"));
        decadeios = (WeInputText) findViewById(Utils.generateId("decade_ios_test"));
        unitios = (WeInputText) findViewById(Utils.generateId("unit_ios_test"));
        changeBtnState();
    }

    /**
     * Unlike the commerce widget, this only toggles the button: disabled and half-transparent when
     * both switches are off, enabled otherwise.
     */
    private void changeBtnState() {
        if (swandroid != null && swios != null) {
            if (swandroid.getValue().equals(false) && swios.getValue().equals(false)) {
                btnBuildApp.setEnabled(false);
                btnBuildApp.setAlpha(0.5f);
            } else {
                btnBuildApp.setEnabled(true);
                btnBuildApp.setAlpha(1.0f);
            }
        }
    }

    /**
     * Reads the hints, not the typed text, so the values proposed by changeVersion are the ones
     * used; hints 1, 2 and 4 give "1.2.4".
     */
    private void makeAppver() {
        if (androidappver != null && hunderdandroid != null && decadeandroid != null && unitandroid != null) {
            String temp = String.format(hunderdandroid.getHint().toString() + "." + decadeandroid.getHint().toString() + "." + unitandroid.getHint().toString());
            androidappver.setValue(temp);
        }
        if (iosappver != null && hunderdios != null && decadeios != null && unitios != null) {
            String temp = String.format(hunderdios.getHint().toString() + "." + decadeios.getHint().toString() + "." + unitios.getHint().toString());
            iosappver.setValue(temp);
        }
    }

    @Override
    protected void inject(View view) {
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    /**
     * Cached results are ignored; only live responses update the form.
     */
    @Override
    public void onCached(DsResult data) {

    }

    @Override
    public void onRespond(DsResult data) {
        onDataRequested(data);
    }

    private void onDataRequested(DsResult data) {
        if (data != null) {
            // Only return code "0000" is handled; other codes and null data leave the form
            // unchanged and the switches disabled.
            if ("0000".equals(data.getReturnCode())) {
                try {
                    // A JSON, number-parsing or index failure here or inside changeVersion is
                    // printed and swallowed; if it happens before the last lines of changeVersion,
                    // the switches stay disabled.
                    JSONObject temp = (JSONObject) data.getJSON().getJSONArray("data").get(0);
                    MappUtils.setValue(ll, temp);
                    changeVersion();
                } catch (JSONException | NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Splits each old version, such as "1.2.9", into three integers and puts the next version into
     * the hints, carrying into the next part when a part is 9: "1.2.9" gives 1, 3, 0 and "1.9.9"
     * gives 2, 0, 0. A version whose first dot is missing or at index 0 is skipped, and that
     * platform's hints stay as they were.
     */
    private void changeVersion() {
        String androidOldversion = androidoldver.getText().toString();
        String iosOldversion = iosoldver.getText().toString();
        if (androidOldversion.indexOf(".") > 0) {
            String[] temp_android_arr = androidOldversion.split("\\.");
            int androidhundberd = Integer.valueOf(temp_android_arr[0]);
            int androiddecade = Integer.valueOf(temp_android_arr[1]);
            int androidunit = Integer.valueOf(temp_android_arr[2]);
            hunderdandroid.setHint(String.valueOf(androidhundberd));
            decadeandroid.setHint(String.valueOf(androiddecade));
            unitandroid.setHint(String.valueOf(androidunit));

            // Common case: "1.2.3" becomes 1, 2, 4.
            if (androidunit < 9) {
                String unit = String.valueOf(androidunit + 1);
                unitandroid.setHint(unit);
            } else {
                if (androiddecade < 9) {
                    String decade = String.valueOf(androiddecade + 1);
                    unitandroid.setHint("0");
                    decadeandroid.setHint(decade);
                } else {
                    String hundberd = String.valueOf(androidhundberd + 1);
                    unitandroid.setHint("0");
                    decadeandroid.setHint("0");
                    hunderdandroid.setHint(hundberd);
                }

            }
        }
        if (iosOldversion.indexOf(".") > 0) {
            String[] temp_ios_arr = iosOldversion.split("\\.");
            int ioshundberd = Integer.valueOf(temp_ios_arr[0]);
            int iosdecade = Integer.valueOf(temp_ios_arr[1]);
            int iosunit = Integer.valueOf(temp_ios_arr[2]);
            hunderdios.setHint(String.valueOf(ioshundberd));
            decadeios.setHint(String.valueOf(iosdecade));
            unitios.setHint(String.valueOf(iosunit));
            if (iosunit < 9) {
                String unit = String.valueOf(iosunit + 1);
                unitios.setHint(unit);
            } else {
                if (iosdecade < 9) {
                    String decade = String.valueOf(iosdecade + 1);
                    unitios.setHint("0");
                    decadeios.setHint(decade);
                } else {
                    String hundberd = String.valueOf(ioshundberd + 1);
                    unitios.setHint("0");
                    decadeios.setHint("0");
                    hunderdios.setHint(hundberd);
                }
            }
        }
        // Reached only after both versions are processed without an exception, so the platforms
        // become selectable again once the hints are set.
        swandroid.setEnabled(true);
        swios.setEnabled(true);
    }
}
