/*
 * Shows the result of an app packaging job: the status title, then a success, failure or
 * in-progress component in the container, later replaced by the per-platform result delivered by
 * broadcast. initView reads the status and compile flags from the parameter bundle stored for this
 * app and function, keys the child component definitions by id, and wires a cancel button that
 * asks for confirmation before firing that button's own click action. When the compile-result
 * broadcast arrives, any open confirmation dialog is dismissed and showCompileResult replaces the
 * container content. On success it first writes the platform message into the shared parameter
 * bundle as down_url, then inflates the success component.
 */
package com.telvanex.main.fragment.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogSure;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用出包需要弹出打包结果
 */
public class CompiledResultWidget extends WeWidget {
    private String compilstatus;
    private String androidCompile;
    private String iosCompile;
    private String appname;
    private String androidcode;
    private String ioscode;
    private String androidmsg;
    private String iosmsg;
    private Map<String,Component> components;
    private WeText headtitle;
    private WeImage applogo;
    private WeText btncancel;
    private LinearLayout ll;
    private InflaterManager inflaterManager;
    /**
     * Holds the most recent cancel confirmation, created anew on each click, so the receiver can
     * dismiss it when a result arrives.
     */
    private DialogSure dialogSure;
    private MappManager mappManager;

    private BroadcastReceiver mReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_COMPILE_RESULT".equals(action) && isAdded()){
                // Closes a pending cancel confirmation before the result replaces the content.
                if (null != dialogSure){
                    dialogSure.dimissDialog();
                }
                Bundle bundle = intent.getBundleExtra("compile_result_key");
                appname = bundle.getString("appname");
                androidcode = bundle.getString("androidcode");
                ioscode = bundle.getString("ioscode");
                androidmsg = bundle.getString("androidmsg");
                iosmsg = bundle.getString("iosmsg");
                showCompileResult(androidcode,androidmsg,ioscode,iosmsg);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        inflaterManager = InflaterManager.getInstance(getActivity());
        mappManager = MappManager.getInstance(getActivity());

        //初始化组件
        Component[] childCmps = getComponent().getChildCmps("widgetcustom");
        components = new HashMap<>();
        for (Component cmp : childCmps) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"),cmp);
        }

        // Same bundle that showCompileResult later updates with down_url.
        Bundle bundle = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
        compilstatus = bundle.getString("compilstatus");
        androidCompile = bundle.getString("androidcompile");
        iosCompile = bundle.getString("ioscompile");

        // Searched in the whole activity, so the title may live outside this widget's layout; it
        // is set only when both the view and the status are present.
        headtitle = (WeText) getActivity().findViewById(Utils.generateId("compiled_title"));
        applogo = (WeImage) findViewById(Utils.generateId("applogo"));
        if (null != headtitle && !WeUtils.isEmptyOrNull(compilstatus)) {
            headtitle.setValue(compilstatus);
        }

        // Stays null for any status other than the three handled below.
        Component compileresult = null;
        //根据不同的编译状态显示不同的布局
        if (compilstatus.equals("编译成功")){
            compileresult = components.get("ok_test_compiled");
        }else if (compilstatus.equals("编译失败")){
            compileresult = components.get("failed_compiled");
        }else if (compilstatus.equals("编译中")){
            compileresult = components.get("building_compiled");
        }

        ll = (LinearLayout) findViewById(R.id.container);

        // The initial content uses the child fragment manager; results inflated later by
        // showCompileResult pass null instead.
        inflaterManager.inflate(getActivity(), compileresult, mAppId, ll,getChildFragmentManager());

        btncancel = (WeText) findViewById(Utils.generateId("cancel"));
        if (btncancel != null){
            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog on every click; the field keeps the latest so the receiver can
                    // close it.
                    dialogSure = new DialogSure(getActivity());
                    dialogSure.setTitleMsg(getString(R.string.txt_dialog_title));
                    dialogSure.setTipMsg(getString(R.string.txt_if_cancel_compile));
                    dialogSure.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogSure.dimissDialog();
                        }
                    });
                    dialogSure.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // view is the cancel button from the outer click; its component's
                            // click definition carries the actual cancel action, which fires only
                            // on confirm. The dialog closes after either button.
                            if (view instanceof Mapp.IDefine) {
                                Mapp.IDefine define = (Mapp.IDefine) view;
                                Component cmp = define.getComponent();
                                Click click = cmp.getClick();
                                if (click != null) {
                                    click.fire(view, null);
                                }
                            }
                            dialogSure.dimissDialog();
                        }
                    });
                }
            });
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.action.ACTION_COMPILE_RESULT");
        // Paired with the unregister in onDestroy.
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Handles Android, then iOS; each enabled block with a non-empty code clears the container, so
     * when both report, the iOS result remains. Example: androidcode "success" stores androidmsg
     * as down_url and inflates the success component; if ioscode is then "fail", the container is
     * cleared and the failure component replaces it.
     */
    public void showCompileResult(String androidcode,String androidmsg,String ioscode,String iosmsg) {
        if (ll != null && (null != androidCompile && androidCompile.equals("true")) && !WeUtils.isEmptyOrNull(androidcode)) {
            ll.removeAllViews();
            if (androidcode.equals("success")) {
                Component androidResult = components.get("ok_test_compiled");
                androidResult.setFunId(mFunId);
                // Reads the parameter bundle, replaces down_url with the platform message and
                // stores it back under the same app and function before inflating, so the success
                // component is built after the new value is in place.
                Bundle bundle = mappManager.getParam(MappUtils.unionId(mAppId, mFunId));
                bundle.remove("down_url");
                bundle.putString("down_url", androidmsg);
                mappManager.setParam(mAppId,mFunId, bundle);
                inflaterManager.inflate(getActivity(), androidResult, mAppId, ll, null);
            }else {
                // Any code other than exactly "success" is shown as a failure.
                Component androidResult = components.get("failed_compiled");
                androidResult.setFunId(mFunId);
                inflaterManager.inflate(getActivity(), androidResult, mAppId, ll, null);
            }
        }

        if (ll != null && (null != iosCompile && iosCompile.equals("true")) && !WeUtils.isEmptyOrNull(ioscode)) {
            ll.removeAllViews();
            if (ioscode.equals("success")) {
                Component iosResult = components.get("ok_test_compiled");
                iosResult.setFunId(mFunId);
                Bundle bundle = mappManager.getParam(MappUtils.unionId(mAppId, mFunId));
                bundle.remove("down_url");
                // When both platforms succeed, the iOS message overwrites the down_url written by
                // the Android block.
                bundle.putString("down_url", iosmsg);
                mappManager.setParam(mAppId, mFunId, bundle);
                inflaterManager.inflate(getActivity(), iosResult, mAppId, ll, null);
            } else {
                Component iosResult = components.get("failed_compiled");
                iosResult.setFunId(mFunId);
                inflaterManager.inflate(getActivity(), iosResult, mAppId, ll, null);
            }
        }
    }
}
