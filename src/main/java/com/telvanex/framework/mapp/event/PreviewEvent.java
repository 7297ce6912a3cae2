/*
 * Event that opens PreviewContextCloudActivity with the portal_file value from the view's prepared
 * parameters as its config address.
 */
package com.telvanex.framework.mapp.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.widget.PreviewContextCloudActivity;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.MappUtils;

import org.json.JSONObject;

public class PreviewEvent implements IEvent {

    private View view;
    private Click click;
    private JSONObject params;

    private BaseActivity activity;

    public PreviewEvent(View view, Click click, JSONObject params) {
        this.view = view;
        this.activity = (BaseActivity) view.getContext();
        this.click = click;
        this.params = params;
    }

    @Override
    public void fire() {
        Bundle params = MappUtils.prepareParams(view, this.params);
        // Null when the prepared bundle has no portal_file entry; the null is passed on as the
        // extra.
        String portal_file = params.getString("portal_file");
        Intent intent = new Intent(activity, PreviewContextCloudActivity.class);
        // CLEAR_TOP brings an existing instance of the activity forward and removes activities
        // above it instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_config_addr", portal_file);
        activity.startActivity(intent);
    }

}
