/*
 * Opens an image in a new BaseActivity in NATIVE mode hosting BigPicFragment. invoke takes the
 * image address from JSON data and passes it as key_url.
 */
package com.telvanex.framework.natives;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.widget.BigPicFragment;
import com.telvanex.framework.mapp.Click;

import org.json.JSONObject;

public class BigPicture implements INative {

    private String url;

    @Override
    public void invoke(View v, Click click, Object data) {
        Context context = v.getContext();
        // Cleared on every call so an earlier image address never carries over when the current
        // data yields none.
        url = null;
        if (data != null && data instanceof JSONObject) {
            // Checks url, then file_url, then img, and the first non-empty one wins;
            // {"file_url":"a.png","img":"b.png"} gives a.png. If data is not a JSONObject, or all
            // three are empty, url stays null and the fragment is still launched with a null
            // key_url.
            if (!TextUtils.isEmpty(((JSONObject) data).optString("url")))
                url = ((JSONObject) data).optString("url");
            else if (!TextUtils.isEmpty(((JSONObject) data).optString("file_url")))
                url = ((JSONObject) data).optString("file_url");
            else if (!TextUtils.isEmpty(((JSONObject) data).optString("img")))
                url = ((JSONObject) data).optString("img");
        }
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("_activity_type_", ActivityType.NATIVE.toString());
        intent.putExtra("_fragment_class_name_", BigPicFragment.class.getName());
        intent.putExtra("key_url", url);
        context.startActivity(intent);
    }

    @Override
    public void callback() {

    }

    @Override
    public void callback(Object data) {

    }
}
