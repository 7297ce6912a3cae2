package com.telvanex.framework.natives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

import org.json.JSONObject;

/**
 * NATIVE_We_SHARE: shares a function of the app as a card in the app's own chat. The click's params
 * (name, functionid, img, intro, and those the card reopens the function with) are kept under the
 * feature's name; the app's share screen, reached through the ACTION_CLICK_WE_SHARE_FUNCTION
 * broadcast, picks the friend and sends the card.
 */
public class NativeWeShare implements INative {

	static final String FEATURE = "NATIVE_We_SHARE";

	@Override
	public void invoke(View v, Click click, Object data) {
		Context context = v.getContext();
		JSONObject record = (JSONObject) data;
		String appId = ((Mapp.IDefine) v).getComponent().getAppId();
		MappManager mappManager = MappManager.getInstance(context);
		mappManager.setParam(appId, FEATURE, MappUtils.prepareParams(v, record));
		mappManager.setNativeShareParam(appId, FEATURE, MappUtils.prepareNativeShareParams(v, record));

		Bundle shareData = new Bundle();
		shareData.putString("__KEY__APPID__", appId);
		shareData.putString("_WE_SHARE_TYPE_", "WeChat");
		Intent intent = new Intent("com.telvanex.action.ACTION_CLICK_WE_SHARE_FUNCTION");
		intent.setPackage(context.getPackageName());
		intent.putExtra("_SHARE_KEY_DATA_", shareData);
		context.sendBroadcast(intent);
	}

	@Override
	public void callback() {

	}

	@Override
	public void callback(Object data) {

	}

}
