/*
 * Adapter for JSONObject rows built from Component definitions. genConvertView inflates the
 * "griditem" child of the "buystatus" component's "grid" into a vertical LinearLayout, and convert
 * binds the row's JSON into it. Inside each row, a WeSpan with id "buystatus" is cleared and
 * refilled on every bind with the "buy" or the "buyed" component, chosen by the buy_status text,
 * and then given the same JSON values.
 */
package com.telvanex.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeSpan;

import java.util.Map;

import org.json.JSONObject;

public class BuyStatusAdapter extends BaseAdapter<JSONObject> {
	private Map<String, Component> components;
	private FragmentManager fragmentManager;
	/**
	 * Refers only to the span of the most recently bound row; it is reassigned on each convert.
	 */
	private WeSpan buystatus;
	private BaseActivity activity;
	private String mAppId;
	private String mFunId;
	private View griditem;
	private InflaterManager inflaterManager;
	public BuyStatusAdapter(Context context, Map<String, Component> component,
			FragmentManager fragmentManager,String appid,String funid) {
		super(context);
		this.components = component;
		this.fragmentManager = fragmentManager;
		this.mAppId = appid;
		this.mFunId = funid;
		// The context passed in must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity)context;
		inflaterManager= InflaterManager.getInstance(mContext);
	}


	@Override
	protected void convert(int itemViewType, ViewHolderHelper helper,
			JSONObject item, ViewGroup parent) {
		MappUtils.setValue(helper.convertView, item);
		buystatus = (WeSpan) helper.convertView.findViewById(
				Utils.generateId("buystatus"));
		if (buystatus != null) {
			// Only the exact text 获取 selects "buy"; any other value, including the empty string
			// optString returns for a missing field, selects "buyed".
			if (item.optString("buy_status").equals("获取")) {
				// Clearing is needed because a recycled row still holds the component inflated for
				// its previous item.
				buystatus.removeAllViews();
				inflaterManager.inflate(activity,
						components.get("buy"), mAppId, buystatus,
						fragmentManager);
				// Binding again fills the freshly inflated child views, which the setValue on the
				// whole row ran before they existed.
				MappUtils.setValue(buystatus, item);
			} else {
				buystatus.removeAllViews();
				inflaterManager.inflate(activity,
						components.get("buyed"), mAppId, buystatus,
						fragmentManager);
				MappUtils.setValue(buystatus, item);
			}
		}
	}


	@Override
	protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
		LinearLayout ll = new LinearLayout(mContext);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ll.setOrientation(LinearLayout.VERTICAL);

		Component ca = components.get("buystatus").getChildCmp("grid")
				.getChildCmp("griditem");
		
		griditem = inflaterManager.inflate((Activity) mContext,
				ca, components.get("buystatus").getAppId(),
				fragmentManager);
		
		ll.addView(griditem);
		return ll;
	}
}
