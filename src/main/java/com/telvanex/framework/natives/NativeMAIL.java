/*
 * Opens the device's mail composer through ACTION_SENDTO, filled from the clicked component's
 * mailto, cc, bcc, title and content params.
 */
package com.telvanex.framework.natives;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.MappUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeMAIL implements INative {
	private BaseActivity activity;

	@Override
	public void invoke(View v, Click click, Object data) {
		activity = (BaseActivity) v.getContext();
		try {
			// optString turns missing params into empty strings, so an absent cc or bcc is still
			// sent as a one-element array holding an empty string.
			JSONObject params = new JSONObject(
					MappUtils.genParamsJson(v, null));
			String mailto = params.optString("mailto");
			String cc = params.optString("cc");
			String bcc = params.optString("bcc");
			final String title = params.optString("title");
			final String content = params.optString("content");
			Intent data1 = new Intent(Intent.ACTION_SENDTO);
			data1.setData(Uri.parse("mailto:" + mailto));
			data1.putExtra(android.content.Intent.EXTRA_CC, new String[]{cc});
			data1.putExtra(android.content.Intent.EXTRA_BCC, new String[]{bcc});
			data1.putExtra(Intent.EXTRA_SUBJECT, title);
			data1.putExtra(Intent.EXTRA_TEXT, content);

			activity.startActivity(data1);
		} catch (JSONException e) {
			// If the params JSON fails to parse, the error is printed and no mail composer opens.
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
