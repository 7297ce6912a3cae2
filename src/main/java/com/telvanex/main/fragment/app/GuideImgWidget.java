/*
 * Builds the form page for creating or editing an app. initView inflates the "guide_img"
 * component, reads the data source name and the "yun_appid" parameter, binds the views, picks a
 * membership block with initSpan, prepares the title bar and registers a receiver for
 * payment-success and close actions. A non-empty yunappid means editing: onActivityCreated then
 * loads the stored app, and onDataRequested writes the first record into the form. The save button
 * validates name and description before firing the component's own click, and confirming either
 * back path broadcasts the close action that finishes the activity.
 */
package com.telvanex.main.fragment.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 引导页标题
 */
public class GuideImgWidget extends WeWidget implements GetDsMvpView {

    private LinearLayout ll;
    private WeSpan guideImgSpan;
    private TextView appname;//应用名称
    private WeInputText appdesc;//应用描述
    private WeText title;//标题
    private WeText saveapp;//保存
    private InflaterManager inflaterManager;
    private WeIconfont btnBack; //主框架返回

    private Map<String, Component> map;

    @Inject
    GetDsPresenter presenter;
    private String dsName;  //调用应用数据源

    /**
     * Non-empty only when editing; it switches the title text, disables the name field and enables
     * the initial load.
     */
    private String yunappid;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception while wiring the save button, such as no view with id "saveapp" or a view
        // of another type, is caught silently and the button keeps no validation handler.
        try {
            saveapp = (WeText) getView().findViewById(Utils.generateId("saveapp"));
            saveapp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving needs a valid name and a description for which checkDesc reports no
                    // match; each failure raises its own bottom toast and returns before the click
                    // fires.
                    if (!checkName(appname.getText().toString())) {
                        MainService.toast(getString(R.string.txt_error_app_name), Gravity.BOTTOM);
                        return;
                    }
                    if (checkDesc(appdesc.getText().toString())) {
                        MainService.toast(getString(R.string.txt_error_app_desc), Gravity.BOTTOM);
                        return;
                    }
                    saveapp.getComponent().getClick().fire(saveapp, null);
                }
            });
        } catch (Exception e) {
        }

        // Runs only when both dsName and yunappid are set, so creating a new app starts with an
        // empty form.
        if (!WeUtils.isEmptyOrNull(dsName) && !WeUtils.isEmptyOrNull(yunappid)) {
            dsload();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(mReceiver);
            // Both calls share one try, so if unregistering throws, ll is not unbound.
            BindManager.getInstance(getActivity()).unbind(ll);
        } catch (Exception e) {
        }
    }

    //监听BACK键事件
    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press; the dialog built here has a cancel button that
        // only dismisses it and a confirm button that broadcasts ACTION_CLOSE_CREATEAPP_TWO before
        // dismissing.
        final DialogSure dialogSure = new DialogSure(getActivity());
        String titleTxt = "", btnCancelText, btnOKText;
        // With yunappid set the message becomes "确定要放弃编辑应用?", otherwise "确定要放弃创建应用?".
        if (!WeUtils.isEmptyOrNull(yunappid)) {
            titleTxt = "编辑应用";
        } else {
            titleTxt = "创建应用";
        }

        dialogSure.setTipMsg("确定要放弃" + titleTxt + "?");

        btnCancelText = getString(R.string.txt_cancel);
        btnOKText = getString(R.string.txt_confirm);

        dialogSure.setLeftButton(btnCancelText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSure.dimissDialog();
            }
        });

        dialogSure.setRightButton(btnOKText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().sendBroadcast(new Intent("com.telvanex.action.ACTION_CLOSE_CREATEAPP_TWO"));
                dialogSure.dimissDialog();
            }
        });
        return true;
    }

    //判断应用名称
    private boolean checkName(String text) {
        String reg = String.format("^[\\u4e00-\\u9fa5a-zA-Z0-9_]{1,10}$");

        return WeUtils.regex(text, reg);
    }

    //判断应用描述
    private boolean checkDesc(String text) {
        // Three alternatives written as UTF-16 code-unit ranges, the first two as surrogate pairs;
        // a description for which WeUtils.regex reports a match is refused by the save handler.
        String reg = String.format("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]");

        return WeUtils.regex(text, reg);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        ll = (LinearLayout) findViewById(R.id.container);

        inflaterManager = InflaterManager.getInstance(getActivity());
        Component[] components = getComponent().getChildCmps("widgetcustom");
        map = new HashMap<>();
        for (Component component : components) {
            component.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            component.setFunId(mFunId);
            map.put(component.getAttribute("id"), component);
        }
        Component cmp = map.get("guide_img");

        inflaterManager.inflate(getActivity(), cmp, mAppId, ll, getChildFragmentManager());

        dsName = cmp.getSingleElementValue("dsname");
        guideImgSpan = (WeSpan) findViewById(Utils.generateId("startimg_guideimg"));

        // Parameters are keyed by the union of app id and function id; the "yun_appid" entry
        // decides between editing and creating.
        yunappid = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId)).getString("yun_appid");

        BindManager.getInstance(getActivity()).bind(ll);
        initSpan();
        initTitle();

        IntentFilter filter = new IntentFilter("com.telvanex.action.ACTION_PAY_SUCCESS");
        filter.addAction("com.telvanex.action.ACTION_CLOSE_CREATEAPP_TWO");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    private void initSpan() {
        Component cmp2 = null;
        String level = ConstManager.getInstance(getActivity()).getConst("MEMBER_GRADE");
        String is_expired = ConstManager.getInstance(getActivity()).getConst("MEMBER_EXPIRED");
        // The grade test comes first, so a "体验版用户" grade picks "nomember" even when MEMBER_EXPIRED
        // is "1"; otherwise "1" picks "pastmember" and any other value picks "ismember".
        if ("体验版用户".equals(level)) {
            cmp2 = map.get("nomember");
        } else if ("1".equals(is_expired)) {//过期
            cmp2 = map.get("pastmember");
        } else {
            cmp2 = map.get("ismember");
        }
        // A missing component for the chosen key skips inflation, but the span is still bound and
        // given a null value.
        if (cmp2 != null) {
            inflaterManager.inflate(getActivity(), cmp2, mAppId, guideImgSpan, getChildFragmentManager());
        }
        BindManager.getInstance(getActivity()).bind(guideImgSpan);
        MappUtils.setValue(guideImgSpan, null);
    }

    //获取标题
    private void initTitle() {
        // Title and back button are looked up in the whole activity rather than this fragment's
        // view and may be absent, hence the null checks.
        title = (WeText) getActivity().findViewById(Utils.generateId("createapp2_title"));
        btnBack = (WeIconfont) getActivity().findViewById(Utils.generateId("createapp2_back"));

        appname = (TextView) findViewById(Utils.generateId("appname"));
        appdesc = (WeInputText) findViewById(Utils.generateId("appdesc"));

        if (title != null && !WeUtils.isEmptyOrNull(yunappid)) {
            title.setValue("编辑应用");

            // When editing, the name field is disabled so the loaded name cannot be changed.
            appname.setEnabled(false);
        }

        if (btnBack != null) {
            // The back icon prepares the same confirmation as onBackPressed.
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogSure dialogSure = new DialogSure(getActivity());
                    String titleTxt = "", btnCancelText, btnOKText;
                    if (!WeUtils.isEmptyOrNull(yunappid)) {
                        titleTxt = "编辑应用";
                    } else {
                        titleTxt = "创建应用";
                    }

                    dialogSure.setTipMsg("确定要放弃" + titleTxt + "?");

                    btnCancelText = getString(R.string.txt_cancel);
                    btnOKText = getString(R.string.txt_confirm);

                    dialogSure.setLeftButton(btnCancelText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogSure.dimissDialog();
                        }
                    });

                    dialogSure.setRightButton(btnOKText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getActivity().sendBroadcast(new Intent("com.telvanex.action.ACTION_CLOSE_CREATEAPP_TWO"));
                            dialogSure.dimissDialog();
                        }
                    });
                }
            });
        }
    }

    /**
     * The presenter answers through onCached and onRespond, and both hand the reply to
     * onDataRequested.
     */
    public void dsload() {
        Datasource.Item item = WeUtils.getDsItem(this.mAppId, this.mFunId, dsName);
        String openid = ConstManager.getInstance(getActivity()).getConst("OPENID");
        presenter.load(item, openid, this.mAppId, this.mFunId);
    }

    //数据填充
    private void onDataRequested(final JSONObject jsonObject) {
        // Ignores replies once the fragment is no longer added to its activity.
        if (!isAdded()) return;

        try {
            JSONArray jsonarray = jsonObject.optJSONArray("data");
            if (jsonarray != null && jsonarray.length() > 0) {
                // Only the first record is used; an absent or empty "data" array leaves the form
                // unchanged.
                JSONObject jsonobject = jsonarray.getJSONObject(0);
                MappUtils.setValue(ll, jsonobject);
                // Moves the cursor to the end of a loaded description, e.g. to position 12 for a
                // 12-character text.
                if (appdesc.getText().toString().length() > 0) {
                    appdesc.setSelection(appdesc.getText().toString().length());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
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

    @Override
    public void onCached(JSONObject jsonObject) {
        onDataRequested(jsonObject);
    }

    @Override
    public void onRespond(JSONObject jsonObject) {
        onDataRequested(jsonObject);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_PAY_SUCCESS re-runs initSpan with the current constants;
            // ACTION_CLOSE_CREATEAPP_TWO finishes the host activity if it is still attached.
            switch (action) {
                case "com.telvanex.action.ACTION_PAY_SUCCESS":
                    initSpan();
                    break;
                case "com.telvanex.action.ACTION_CLOSE_CREATEAPP_TWO":  //关闭二级
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                    break;
            }
        }
    };
}
