/*
 * View callbacks for receiving a cached JSON object and a responded JSON object.
 */
package com.telvanex.framework.mvp.view;

import org.json.JSONObject;

public interface GetDsMvpView extends MvpView {
    public void onCached(JSONObject cache);

    public void onRespond(JSONObject result);
}
