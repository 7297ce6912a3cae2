/*
 * Builds the click's params from the view and the record passed in data, then starts the dialer
 * with a tel: URI. ACTION_DIAL only fills in the number and leaves placing the call to the user.
 */
package com.telvanex.framework.natives;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.MappUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native_Tel: opens the dialer with the number in the click's "tel" param.
 */
public class NativeTel implements INative {

	@Override
	public void invoke(View v, Click click, Object data) {
		try {
			JSONObject params = new JSONObject(MappUtils.genParamsJson(v, (JSONObject) data));
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + params.optString("tel")));
			v.getContext().startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callback() {

	}

	@Override
	public void callback(Object data) {

	}

}
