/*
 * Shows the invite-friend screen by inflating one configured template into the generic widget
 * layout.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendFragment extends WeWidget{
	private InputMethodManager im;
	private LinearLayout llBody;
	
	@Override
	protected int getLayoutId() {
		return R.layout.widget;
	}
	
	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		llBody = (LinearLayout) findViewById(R.id.container);
		// Each widgetcustom child gets this widget's app id and is keyed by its id attribute; only
		// the child with id invite_friend_body is inflated, into the container view.
		Component[] cmps = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> widgetValues = new HashMap<String, Component>();
		for (Component cmp : cmps) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			widgetValues.put(cmp.getAttribute("id"), cmp);
		}
		Component cmp = widgetValues.get("invite_friend_body");
		InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
		inflaterManager.inflate(getActivity(), cmp, mAppId, llBody, null);
	}
}
