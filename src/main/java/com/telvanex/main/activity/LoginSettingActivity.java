package com.telvanex.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.service.MainService;

/**
 * Settings screen with entries for server address, update check and about.
 */
public class LoginSettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each id registered here needs a case in onClick; clicks on other ids are ignored.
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
                // Makes no server request; it always shows the no-update message.
                MainService.toast(getString(R.string.txt_no_need_to_update));
                break;
            case R.id.llAbout:
                startActivity(new Intent(this, AboutActivity.class));
                break;
        }
    }

}
