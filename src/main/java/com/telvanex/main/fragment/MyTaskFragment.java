/*
 * Shows enterprise-join applications in a list created at runtime inside the widget container,
 * using child components of this widget as row layouts. initView maps the "widgetcustom" children
 * by id, gives three of them to JoinApplyAdapter, fills it from EntApplyManager and registers a
 * receiver. The receiver reloads the whole list when the join-data-change action arrives.
 * onDestroy clears the unread count of the join-application popup, saves it and unregisters the
 * receiver.
 */
package com.telvanex.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.adapter.JoinApplyAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.EntApplyManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.JoinEntInfo;
import com.telvanex.main.model.popup.JoinEntApplyPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.widget.swipe.util.Attributes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTaskFragment extends WeWidget {
	private LinearLayout llBocy;
	private ListView lv;
	private JoinApplyAdapter mAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.widget;
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		llBocy = (LinearLayout) findViewById(R.id.container);
		Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		// Each child gets the app id and is keyed by its id attribute; a later child with the same
		// id replaces an earlier one.
		for (Component cmp : widgetCustoms) {
			cmp.setAppId(WeUtils.getAppId(getComponent(),getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}
		Map<String, Component> mComponents = new HashMap<String, Component>();
		// mytask_item and mytask_item_mune are used directly, so the configuration must provide
		// both; mytask_item_mune_del may be absent and is stored even as null.
		Component mytaskItem = components.get("mytask_item");
		mytaskItem.setAppId(mAppId);
		mComponents.put("mytask_item", mytaskItem);

		Component mytaskItemMune = components.get("mytask_item_mune");
		mytaskItemMune.setAppId(mAppId);
		mComponents.put("mytask_item_mune", mytaskItemMune);

		Component mytaskItemMuneDel = components.get("mytask_item_mune_del");
		if (mytaskItemMuneDel != null) {
			mytaskItemMuneDel.setAppId(mAppId);
		}
		mComponents.put("mytask_item_mune_del", mytaskItemMuneDel);
		
		lv = new ListView(getActivity());
		lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		lv.setDividerHeight(0);
		// A selector of color TRANSPARENT means pressed rows show no highlight.
		lv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		llBocy.addView(lv);
		EntApplyManager entApplyManager = EntApplyManager
				.getInstance(getActivity());
		mAdapter = new JoinApplyAdapter(getActivity(), mComponents);
		mAdapter.setMode(Attributes.Mode.Single);
		// The list starts from the manager's current data; later changes arrive only through
		// mReceiver.
		mAdapter.addAll(entApplyManager.getmDataAll());
		lv.setDividerHeight(0);
		lv.setAdapter(mAdapter);

		IntentFilter filter = new IntentFilter("com.telvanex.main.action.ACTION_JOINENT_DATA_CHANGE");
		Utils.registerReceiver(getActivity(), mReceiver, filter);

	}
	@Override
	public void onDestroy() {
		// 清除入企申请提醒的未读数
		PopupManager pm = PopupManager.getInstance(getActivity());
		// Zeroing the count, notifying the manager and saving keeps the in-memory and stored
		// counts in step.
		Popup pop = pm.findPopup(JoinEntApplyPopup.ID, Popup.getType(JoinEntApplyPopup.class));
		if (pop != null) {
			pop.setNum(0);
			pm.notifyDataSetChanged();
			SQLiteManager.getInstance(getActivity()).save(PopupDao.class,pop);
		}

		if(mReceiver != null){
			getActivity().unregisterReceiver(mReceiver);
		}

		super.onDestroy();
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.telvanex.main.action.ACTION_JOINENT_DATA_CHANGE".equals(action)) {
				EntApplyManager entApplyManager = EntApplyManager.getInstance(context);
				List<JoinEntInfo> data = entApplyManager.getmDataAll();
				// Clearing before addAll replaces the rows instead of appending, so repeated
				// broadcasts do not duplicate entries.
				mAdapter.clear();
				mAdapter.addAll(data);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
