/*
 * Opens a web page in BaseActivity's NATIVE_WEB mode from the click's url param. First it fills
 * {type:name} placeholders from stored function params or from on-screen controls. If
 * MappUtils.matchParamType still reports a match after substitution, the page is not opened.
 */
package com.telvanex.framework.natives;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.ParamType;
import com.telvanex.framework.mapp.Params;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NativeOpenUrl implements INative {

	private BaseActivity activity;
	private String appId;
	private String funId;

	@Override
	public void invoke(View v, Click click, Object data) {
		activity = (BaseActivity) v.getContext();
		// appId and funId are fields, so for a view that isn't Mapp.IDefine they keep values from
		// an earlier invoke, or stay null, and PARAM lookups use those.
		if (v instanceof Mapp.IDefine) {
			Component component = ((Mapp.IDefine) v).getComponent();
			appId = component.getAppId();
			funId = component.getFunId();
		}
		String url = null;
		// 解析url参数
		Params params = click.getParams();
		if (params != null) {
			// If several items are named url, the last one wins; a null or empty url ends the
			// call.
			for (Params.Item item : params.getItems()) {
				if (item.getParamName().equals("url")) {
					url = item.getParamValue();
				}
			}
			if (!TextUtils.isEmpty(url)) {
				final Activity activity = (Activity) v.getContext();
				if (!TextUtils.isEmpty(MappUtils.matchParamType(url))) {
					// 本地替换url中的某些参数值
					String regex = "\\{(\\w+:\\w+)\\}";
					Pattern p = Pattern.compile(regex);
					// The matcher scans the original string, so replacing text in url during the
					// loop doesn't disturb matching. replace swaps every copy of a placeholder:
					// {param:uid} with a stored uid of "42" becomes 42 everywhere.
					Matcher m = p.matcher(url);
					List<String> strings = new ArrayList<String>();
					while (m.find()) {
						String key = m.group(1);
						String[] tokens = key.split(":");

						ParamType paramType = ParamType.parse(tokens[0]);
						switch (paramType) {
						case PARAM:
							String lambdaId = MappUtils.unionId(appId,
									funId);
							Bundle bundle = MappManager
									.getInstance(activity)
									.getParam(lambdaId);
							// With no stored bundle, or no value under the name, the placeholder
							// stays in url.
							if (bundle != null) {
								// 暂不支持数组型参数

								String value = bundle
										.getString(tokens[1]);
								if (value != null)
									url = url.replace(m.group(0), value);
							}
							break;
						case CONTROL:
							// The control is found by an id generated from its name, first inside
							// the clicked view and then across the whole activity.
							View view = v.findViewById(Utils
									.generateId(tokens[1]));
							if (view == null)
								view = activity.findViewById(Utils
										.generateId(tokens[1]));
							if (view instanceof TextView) {
								url = url.replace(m.group(0), ((TextView) view)
										.getText().toString());
							} else if (view instanceof IValueGetter) {
								Object value = ((IValueGetter) view)
										.getValue();
								if (value != null)
									url = url.replace(m.group(0), value.toString());
							}
						}
					}
				}
                try {
                    // Checked again after substitution: a url that still matches a param type is
                    // not opened, and any launch failure is printed.
                    if (TextUtils.isEmpty(MappUtils.matchParamType(url))) {
                        Intent intent = new Intent(activity, BaseActivity.class);
                        intent.putExtra("_activity_type_", ActivityType.NATIVE_WEB.toString());
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		}
	}

	@Override
	public void callback() {

	}

	@Override
	public void callback(Object data) {

	}

}
