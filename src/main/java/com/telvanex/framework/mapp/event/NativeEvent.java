/*
 * Event that runs a registered native feature named by the click's function id, then closes the
 * current dialog when the click targets CLOSEDIALOG. The id is taken raw from the click, not
 * matched against params.
 */
package com.telvanex.framework.mapp.event;

import android.text.TextUtils;
import android.view.View;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.ClickTarget;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.natives.INative;

import org.json.JSONObject;

/**
 * 触发本地的功能
 */
public class NativeEvent implements IEvent {

    private static final String TAG = NativeEvent.class.getSimpleName();

    private View view;
    private Click click;
    private JSONObject params;

    private String appId;
    private BaseActivity activity;

    public NativeEvent(View view, Click click, Component component, JSONObject params) {
        this.view = view;
        this.click = click;
        this.params = params;
        // The view's context must be a BaseActivity or this cast fails.
        this.activity = (BaseActivity) view.getContext();
        appId = component.getAppId();
    }

    @Override
    public void fire() {
        String funId = click.getFunId();
        if (TextUtils.isEmpty(funId)) {
            // Failures are thrown, not logged, so the caller of fire sees a missing id or an
            // unregistered feature.
            throw new IllegalArgumentException("the click's functionid is undefined.");
        }
        // Features are looked up by the same id string the click carries.
        INative nativeFeature = MappManager.getInstance(view.getContext()).getFeature(funId);
        if (nativeFeature == null) {
            throw new IllegalArgumentException("the feature " + funId + " is not register.");
        } else {
            if (params == null) {
                nativeFeature.invoke(view, click, null);
            } else {
                nativeFeature.invoke(view, click, params);
            }

            // The dialog closes only after the feature has been invoked.
            ClickTarget target = click.getTarget();
            switch (target) {
                case CLOSEDIALOG:
                    MappManager.getInstance(activity).closeDialog();
                    break;
                default:
                    break;

            }
        }
    }

}
