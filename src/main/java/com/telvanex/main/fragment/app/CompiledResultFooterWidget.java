/*
 * Shows or hides the enclosing footer according to the compile status of an app build, and
 * inflates a failure footer into its own container when a build fails. initView reads the status
 * and the per-platform compile flags from the parameter bundle stored for this app and function.
 * It also keys the child component definitions by id and registers a receiver for the
 * compile-result broadcast. When that broadcast arrives, showCompileResult handles the Android
 * result and then the iOS result; each block clears the container, so an iOS result that is
 * present replaces whatever the Android block produced.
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
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.layout.WeFooter;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 显示打包结果
 */
public class CompiledResultFooterWidget extends WeWidget {
    /**
     * Status label read from the parameter bundle; only three exact values change the footer, and
     * any other value leaves its visibility untouched.
     */
    private String compilstatus;
    /**
     * Compared with "true" to decide whether the broadcast's Android code is handled at all;
     * iosCompile plays the same role for iOS.
     */
    private String androidCompile;
    private String iosCompile;
    private String appname;
    private String androidcode;
    private String ioscode;
    private String androidmsg;
    private String iosmsg;
    private LinearLayout ll;
    private InflaterManager inflaterManager;
    private Component footer;
    private View footerWidget;
    private Map<String,Component> components;
    private ViewParent viewParent;

    /**
     * Receives the compile-result broadcast; the isAdded check skips the update while the fragment
     * is not attached to its activity.
     */
    private BroadcastReceiver mReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_COMPILE_RESULT".equals(action) && isAdded()){
                // The result bundle carries the app name plus a code and a message per platform;
                // only the codes decide what is shown here.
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

        // The parameters are looked up under the union of the app id and function id, the same
        // pair this widget was created with.
        Bundle bundle = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
        compilstatus = bundle.getString("compilstatus");
        androidCompile = bundle.getString("androidcompile");
        iosCompile = bundle.getString("ioscompile");

        ll = (LinearLayout) findViewById(R.id.container);
        // Looked up in the whole activity rather than this widget's layout, so it may be absent;
        // it is the footer view's parent that gets shown or hidden.
        footerWidget = getActivity().findViewById(Utils.generateId("compiled_result_foot"));

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.action.ACTION_COMPILE_RESULT");
        // Registered on each initView and removed in onDestroy.
        Utils.registerReceiver(getActivity(), mReceiver, filter);

        //初始化组件
        Component[] childCmps = getComponent().getChildCmps("widgetcustom");
        // Child components keyed by their id attribute; a later child with a duplicate id replaces
        // an earlier one. Each gets this widget's app and function id before it can be inflated.
        components = new HashMap<>();
        for (Component cmp : childCmps) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"),cmp);
        }

        footer = null;
        if (null != footerWidget) {
            viewParent = footerWidget.getParent();
        }
        //根据不同的编译状态显示不同的布局
        if (compilstatus.equals("编译成功")){
            if (viewParent instanceof WeFooter) {
                ((WeFooter) viewParent).setVisibility(View.GONE);
            }
            return;
        }else if (compilstatus.equals("编译失败")){
            if (viewParent instanceof WeFooter) {
                ((WeFooter) viewParent).setVisibility(View.VISIBLE);
            }
            // Null when no child has this id, in which case the check below skips inflation.
            footer = components.get("cannot_compiled_foot");
        }else if (compilstatus.equals("编译中")){
            if (viewParent instanceof WeFooter) {
                ((WeFooter) viewParent).setVisibility(View.GONE);
            }
            return;
        }

        if (null != footer) {
            inflaterManager.inflate(getActivity(), footer, mAppId, ll,getChildFragmentManager());
        }

    }

    @Override
    public void onDestroy() {
        // Removes the receiver registered in initView.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    /**
     * Called with the broadcast values. Example: androidcompile "true", androidcode "error" clears
     * the container, shows the footer and inflates the failure component; if ioscompile is also
     * "true" and ioscode is "success", the second block clears it again and hides the footer. The
     * Android block clears the container whenever Android compilation is enabled, even when its
     * code is empty.
     */
    public void showCompileResult(String androidcode, String androidmsg, String ioscode, String iosmsg) {
        if (ll != null && (null != androidCompile && androidCompile.equals("true"))) {
            ll.removeAllViews();
            if (!WeUtils.isEmptyOrNull(androidcode)) {
                if (androidcode.equals("success")) {
                    if (viewParent instanceof WeFooter) {
                        ((WeFooter) viewParent).setVisibility(View.GONE);
                    }
                } else {
                    if (viewParent instanceof WeFooter) {
                        ((WeFooter) viewParent).setVisibility(View.VISIBLE);
                    }
                    // With no failure component defined the method returns here, so the iOS block
                    // is skipped as well.
                    Component androidFooter = components.get("cannot_compiled_foot");
                    if (null == androidFooter){
                        return;
                    }
                    androidFooter.setFunId(mFunId);
                    // Inflated without a fragment manager, unlike the initial inflation in
                    // initView.
                    inflaterManager.inflate(getActivity(),androidFooter,mAppId,ll,null);
                }
            }
        }

        if (ll !=null && (null != iosCompile && iosCompile.equals("true")) && !WeUtils.isEmptyOrNull(ioscode)){
            ll.removeAllViews();
            if (ioscode.equals("success")) {
                if (viewParent instanceof WeFooter) {
                    ((WeFooter) viewParent).setVisibility(View.GONE);
                }
            } else {
                if (viewParent instanceof WeFooter) {
                    ((WeFooter) viewParent).setVisibility(View.VISIBLE);
                }
                Component iosFooter = components.get("cannot_compiled_foot");
                if (null == iosFooter){
                    return;
                }
                iosFooter.setFunId(mFunId);
                inflaterManager.inflate(getActivity(),iosFooter,mAppId,ll,null);
            }
        }
    }
}
