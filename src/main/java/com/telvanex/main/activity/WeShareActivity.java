/*
 * Receives a share request in the intent's _SHARE_KEY_DATA_ bundle and forwards it by share type.
 * Only the "WeChat" type opens SelectFriendActivity with the sharing app's id; any other or empty
 * type just closes this activity.
 */
package com.telvanex.main.activity;

import android.content.Intent;
import android.os.Bundle;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.activity.im.SelectFriendActivity;
import com.telvanex.main.common.WeUtils;

public class WeShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle data = getIntent().getBundleExtra("_SHARE_KEY_DATA_");
        String appid = data.getString("__KEY__APPID__");
        String sharetype = data.getString("_WE_SHARE_TYPE_");

        // Exits before the switch when the share type is empty, so nothing is launched.
        if (WeUtils.isEmptyOrNull(sharetype)) {
            finish();
            return;
        }

        switch (sharetype) {
            case "WeChat":
                Intent intent = new Intent(this, SelectFriendActivity.class);
                // Marks the friend picker as being in share mode and passes along the requesting
                // app's id.
                intent.putExtra("key_is_share", "1");
                intent.putExtra("key_app_id", appid);
                startActivity(intent);
                // Finishing right after starting the picker keeps this forwarding screen out of
                // the back stack.
                finish();
                break;
            default:
                finish();
                break;
        }

    }

}
