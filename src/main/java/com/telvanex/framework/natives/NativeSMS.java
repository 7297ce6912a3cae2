package com.telvanex.framework.natives;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.MappUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native_SMS: opens the messaging app to the number in the click's "smsto" param, with the
 * "content" param as the text.
 */
public class NativeSMS implements INative {

	@Override
	public void invoke(View v, Click click, Object data) {
		try {
			JSONObject params = new JSONObject(MappUtils.genParamsJson(v, (JSONObject) data));
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + params.optString("smsto")));
			intent.putExtra("sms_body", params.optString("content"));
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
