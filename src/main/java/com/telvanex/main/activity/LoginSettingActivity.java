/*
 * Settings screen reached before login, which routes taps to the server address screen, the about
 * screen, closing, or an update check. An update check runs only when a network is present. It
 * shows a progress dialog and then asks Update for a result. The callback closes the dialog and
 * either reports that no update is needed or runs an Update for the returned result on the UI
 * thread.
 */
package com.telvanex.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.Update;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.service.MainService;

public class LoginSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each id registered here has a matching case in onClick; a tap on any other view falls
        // through the switch and does nothing.
        setOnClickListener(R.id.llAddress);
        setOnClickListener(R.id.llCheckUpdate);
        setOnClickListener(R.id.llAbout);
        setOnClickListener(R.id.btnBack);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.llAddress:
                startActivity(new Intent(this, SetServerActivity.class));
                break;
            case R.id.llCheckUpdate:
                // With no network the check is not started and no progress dialog is shown, so
                // there is none to close.
                if (!Utils.hasNetwork(WeApp.get())) {
                    MainService.toast(R.string.txt_msg_check_no_network);
                } else {
                    showProgressDialog(getString(R.string.txt_msg_check_update));
                    checkUpdate();
                }
                break;
            case R.id.llAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

    private void checkUpdate() {
        Update.CheckUp(this, new Update.ICheckUpCallback() {

            @Override
            public void onCallback(final String result) {
                // A callback that arrives after the screen began finishing does nothing at all, so
                // no UI work touches a closing activity.
                if (!isFinishing()) {
                    closeProgressDialog();
                    // An empty or null result and the string "0" both mean no update; any other
                    // value is handed to Update.
                    if (WeUtils.isEmptyOrNull(result) || "0".equals(result)) {
                        MainService.toast(getString(R.string.txt_no_need_to_update));
                    } else {
                        // The Update is built and run on the UI thread, with this activity given
                        // both as the context and as the activity.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                new Update(LoginSettingActivity.this, result, LoginSettingActivity.this).run();
                            }
                        });
                    }
                }
            }
        });
    }

}
