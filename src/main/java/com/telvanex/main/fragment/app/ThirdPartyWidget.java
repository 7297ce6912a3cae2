/*
 * Builds a settings screen from the "thirdparty" entry among this widget's "widgetcustom" child
 * components by inflating it into the container layout, then finds two switches, six input fields
 * and a submit text among the inflated views. Each switch's change listener calls changeBtnState
 * with a code naming which switch moved, and initView calls it once with 0 to set the starting
 * state. The switches and fields are shared through instance fields, so changeBtnState only works
 * after initView has assigned them.
 */
package com.telvanex.main.fragment.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.framework.widget.WeSwitch;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyWidget extends WeWidget {

	private WeSwitch sw_weixin;
	private WeSwitch sw_zhifubao;

	private WeInputText appid_weixin;
	private WeInputText cusid_weixin;
	private WeInputText secretkey_weixin;
	private WeInputText cuspid_zhifubao;
	private WeInputText privatekey_zhifubao;
	private WeInputText publickey_zhifubao;

	private WeText submitapply;

	/**
	 * Change codes passed to changeBtnState; the initial call uses 0, which matches neither.
	 */
	private static final int WEIXIN_CHANGE = 1;
	private static final int ZHIFB_CHANGE = 2;
	private LinearLayout ll;

	@Override
	protected int getLayoutId() {
		return R.layout.widget;
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);

		// Every child gets the app and function ids before it is indexed by its "id" attribute; if
		// two children share an id, the later one replaces the earlier in the map.
		Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for (Component cmp : widgetCustoms) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			cmp.setFunId(mFunId);
			components.put(cmp.getAttribute("id"), cmp);
		}
		Component managebody = components.get("thirdparty");
		ll = (LinearLayout) findViewById(R.id.container);
		InflaterManager.getInstance(getActivity()).inflate(getActivity(), managebody, mAppId, ll, getChildFragmentManager());

		// These lookups come after the inflate call because the views they find are the ones it
		// adds to the container; a missing view gives null, and the listener calls below would
		// then throw.
		sw_weixin = (WeSwitch) findViewById(Utils.generateId("weixin"));
		sw_zhifubao = (WeSwitch) findViewById(Utils.generateId("zhifubao"));
		appid_weixin = (WeInputText) findViewById(Utils.generateId("appid_weixin"));
		cusid_weixin = (WeInputText) findViewById(Utils.generateId("cusid_weixin"));
		secretkey_weixin = (WeInputText) findViewById(Utils.generateId("secretkey_weixin"));
		cuspid_zhifubao = (WeInputText) findViewById(Utils.generateId("Cuspid_zhifubao"));
		privatekey_zhifubao = (WeInputText) findViewById(Utils.generateId("privatekey_zhifubao"));
		publickey_zhifubao = (WeInputText) findViewById(Utils.generateId("publickey_zhifubao"));
		submitapply = (WeText) findViewById(Utils.generateId("submitapply"));
		sw_weixin.setOnStateChangeListener(new WeSwitch.OnStateChangeListener() {
			@Override
			public void onChange(View v, boolean b) {
				changeBtnState(WEIXIN_CHANGE);
			}
		});
		sw_zhifubao.setOnStateChangeListener(new WeSwitch.OnStateChangeListener() {
			@Override
			public void onChange(View v, boolean b) {
				changeBtnState(ZHIFB_CHANGE);
			}
		});
		// Code 0 applies only the outer check: submit is greyed out if both switches are off,
		// otherwise enabled, and no field group is touched.
		changeBtnState(0);
	}

	/**
	 * If both switches are off, submit and all six fields are disabled regardless of state.
	 * Otherwise submit is enabled and only the group belonging to the switch named by state
	 * follows that switch. For example, with weixin on and zhifubao off, turning weixin off makes
	 * both false, so the first branch disables everything.
	 */
	private void changeBtnState(int state) {
		if (sw_weixin.getValue().equals(false) && sw_zhifubao.getValue().equals(false)) {
			submitapply.setEnabled(false);
			submitapply.setTextColor(Color.parseColor("#999999"));
			appid_weixin.setEnabled(false);
			cusid_weixin.setEnabled(false);
			secretkey_weixin.setEnabled(false);
			cuspid_zhifubao.setEnabled(false);
			privatekey_zhifubao.setEnabled(false);
			publickey_zhifubao.setEnabled(false);
		} else {
			submitapply.setEnabled(true);
			submitapply.setTextColor(Color.parseColor("#ffffff"));
			// At most one branch runs, and each is gated on state, so the other switch's fields
			// keep whatever enabled state they already had.
			if (sw_weixin.getValue().equals(true) && state == WEIXIN_CHANGE) {
				appid_weixin.setEnabled(true);
				cusid_weixin.setEnabled(true);
				secretkey_weixin.setEnabled(true);
			} else if (sw_weixin.getValue().equals(false) && state == WEIXIN_CHANGE) {
				appid_weixin.setEnabled(false);
				cusid_weixin.setEnabled(false);
				secretkey_weixin.setEnabled(false);
			} else if (sw_zhifubao.getValue().equals(true) && state == ZHIFB_CHANGE) {
				cuspid_zhifubao.setEnabled(true);
				privatekey_zhifubao.setEnabled(true);
				publickey_zhifubao.setEnabled(true);
			} else if (sw_zhifubao.getValue().equals(false) && state == ZHIFB_CHANGE) {
				cuspid_zhifubao.setEnabled(false);
				privatekey_zhifubao.setEnabled(false);
				publickey_zhifubao.setEnabled(false);
			}
		}
	}
}
