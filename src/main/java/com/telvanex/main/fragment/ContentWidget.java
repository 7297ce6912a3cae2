/*
 * Shows a text passed to this function as the "content" entry of its parameter bundle, inside a
 * scrollable text view. initView collects the child components by id and inflates the one with id
 * "show_content_body" into the container layout. Only after that does it look up "txt_content",
 * because that view comes from the inflated component.
 */
package com.telvanex.main.fragment;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.SnsUtil;

import java.util.HashMap;
import java.util.Map;

public class ContentWidget extends WeWidget {

	@Override
	protected int getLayoutId() {
		return R.layout.widget;
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		LinearLayout llBody = (LinearLayout) findViewById(R.id.container);
		Component[] widgetcustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<>();
		for (Component cmp : widgetcustoms) {
			cmp.setAppId(mAppId);
			components.put(cmp.getAttribute("id"), cmp);
		}
		Component cmp = components.get("show_content_body");
		InflaterManager.getInstance(getActivity()).inflate(getActivity(), cmp, mAppId, llBody, null);

		WeText content = (WeText) findViewById(Utils.generateId("txt_content"));
	    Bundle bundle = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));

	    // The scrolling movement method lets text longer than the view scroll inside it.
	    content.setMovementMethod(ScrollingMovementMethod.getInstance());
	    SnsUtil.setContent(content, bundle.getString("content"), true);
	}

}
