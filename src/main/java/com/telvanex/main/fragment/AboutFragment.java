/*
 * Shows the About screen: a header, the app name with its installed version, underlined links to
 * the service rules and privacy statement, and a button that checks for updates. initView wires
 * the views and listeners. Each link opens ProtocolActivity with string resource ids for its title
 * and body. The button runs update, which checks the network, shows a progress dialog and asks
 * Update.CheckUp for a result. The host activity is cast to BaseActivity for the progress dialog,
 * so the fragment needs such a host.
 */
package com.telvanex.main.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.ProtocolActivity;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.Update;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.service.MainService;

/**
 * 关于界面
 */
public class AboutFragment extends WeWidget {

    private final static int HDL_HAVE_UPDATE = 0x04;
    private final static int HDL_HAVE_NO_UPDATE = 0x05; //没有更新
    private TextView mtvServiceRules;
    private TextView mtvStatement;
    private Button mbtUpdate;
    private TextView vision;
    private String url = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.initView(inflater, container, savedInstanceState);
        initHeader();
        mtvServiceRules = (TextView) findViewById(R.id.tvServiceRules);
        mtvStatement = (TextView) findViewById(R.id.tvStatement);
        mbtUpdate = (Button) findViewById(R.id.btFind);
        vision = (TextView) findViewById(R.id.txtVersion);
        // Produces text such as "<app name> Android V2.3.1"; if the package lookup fails, the
        // version part falls back to 1.0.0.0.
        vision.setText(getString(R.string.app_name) + " Android V" + getCurrentVersion());
        //下划线
        mtvServiceRules.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mtvStatement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mbtUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                update();
            }
        });
        mtvServiceRules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnServiceRules();
            }
        });
        mtvStatement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnStatement();
            }
        });

    }


    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // getArguments() must be non-null and is read for the key_app_id string; the title text is
        // set only when genHeader reports that it built the default header.
        boolean isDefault = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub);
        if (isDefault) {
            defaultHeader.setTitleContent(getString(R.string.txt_about));

        }
    }

    /**
     * 得到当前应用版本号
     */
    private String getCurrentVersion() {
        // Fallback returned when the package manager cannot find this app's own package.
        String currentVersion = "1.0.0.0";
        // 获得当前版本信息
        try {
            PackageInfo pi = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            currentVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currentVersion;
    }

    //服务条例点击
    private void btnServiceRules() {
        Intent intent = new Intent(getActivity(), ProtocolActivity.class);
        // Resource ids, not the strings themselves, are passed as the title and ptl extras; the
        // intent then goes through WeUtils.setAppId with this widget's component and arguments
        // before launch.
        intent.putExtra("title", R.string.txt_service_rules);
        intent.putExtra("ptl", R.string.service_rules_content);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    //隐私声明点击
    private void btnStatement() {
        Intent intent = new Intent(getActivity(), ProtocolActivity.class);
        intent.putExtra("title", R.string.txt_privacy_statement);
        intent.putExtra("ptl", R.string.statement_content);
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    private void update() {
        // Without a network only a toast is shown and no dialog is opened, so there is nothing to
        // close later.
        if (!Utils.hasNetwork(WeApp.get())) {
            MainService.toast(R.string.txt_msg_check_no_network);
        } else {
            ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_msg_check_update));
            checkUpdate();
        }
    }

    private void checkUpdate() {
        Update.CheckUp(getActivity(), new Update.ICheckUpCallback() {

            @Override
            public void onCallback(final String result) {
                // isAdded guards every use of getActivity() below, which returns null once the
                // fragment is detached.
                if (isAdded()) {
                    ((BaseActivity) getActivity()).closeProgressDialog();
                    // An empty, null or "0" result means no update; any other string is handed to
                    // a new Update, which is built and run through runOnUiThread.
                    if (WeUtils.isEmptyOrNull(result) || "0".equals(result)) {
                        MainService.toast(R.string.txt_msg_no_update);
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Update update = new Update(getActivity(), result, getActivity());
                                update.run();
                            }
                        });
                    }
                }
            }
        });
    }

}
