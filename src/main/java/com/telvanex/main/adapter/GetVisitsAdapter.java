/*
 * Lists visit records as JSONObject rows built from the "listitem" child of the "visits"
 * component's "list", with the "status" span hidden. convert shows enddate as the row date when
 * present and startdate otherwise, and configures a "btn_visit" button. Rows that have an enddate
 * show a disabled grey label, while open rows show an enabled blue action. Clicking that action
 * stores the visit's ids in MappManager under this adapter's app id and the button's click
 * function id, then starts a FUNCTION-type BaseActivity carrying those two ids.
 */
package com.telvanex.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.common.WeUtils;

import java.util.Map;

import org.json.JSONObject;

public class GetVisitsAdapter extends BaseAdapter<JSONObject> {

	private Map<String, Component> components;
	private FragmentManager fragmentManager;
	/**
	 * Along with table and btn_visit, this refers only to the view last created or bound.
	 */
	private WeSpan span;
	private BaseActivity activity;
	private View table;
	private String mAppId;
	private String mFunId;
	private WeText btn_visit;

	public GetVisitsAdapter(Context context,
			Map<String, Component> component, FragmentManager fragmentManager,
			String appid, String funid) {
		super(context);
		this.components = component;
		this.fragmentManager = fragmentManager;
		this.mAppId = appid;
		this.mFunId = funid;
		// The context passed in must be a BaseActivity, or this cast throws ClassCastException.
		this.activity = (BaseActivity) context;
	}

	@Override
	protected void convert(int itemViewType, ViewHolderHelper helper,
			JSONObject item, ViewGroup parent) {
		MappUtils.setValue(helper.convertView, item);
		// optString gives an empty string for a missing key, so an item with no enddate shows its
		// startdate.
		if (WeUtils.isEmptyOrNull(item.optString("enddate"))) {
			helper.setText(Utils.generateId("date"),
					item.optString("startdate"));
		} else {
			helper.setText(Utils.generateId("date"), item.optString("enddate"));
		}
		
		
		btn_visit = (WeText) helper.convertView.findViewById(Utils.generateId("btn_visit"));
		if(btn_visit != null){
			// Visibility, text, color and enabled state are all set on every bind because the view
			// may be recycled from a row in the other state.
			btn_visit.setVisibility(View.VISIBLE);
			btn_visit.setTag(item);
			if (!WeUtils.isEmptyOrNull(item.optString("enddate"))) {
				btn_visit.setText("已完成");
				btn_visit.setTextColor(Color.parseColor("#808080"));
				// Disabling the button stops clicks from reaching a listener set during an earlier
				// bind of this recycled view.
				btn_visit.setEnabled(false);
			}else{
				btn_visit.setText("完成拜访>");
				btn_visit.setTextColor(Color.parseColor("#00a9d9"));
				btn_visit.setEnabled(true);
				btn_visit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String funid = null;
						JSONObject item = (JSONObject) v.getTag();
						// funid stays null unless the view is a Mapp.IDefine whose component
						// defines a click action.
						if (v instanceof Mapp.IDefine && ((WeText) v).getComponent().getClick() != null) {
							funid = ((WeText) v).getComponent().getClick().getFunId();
						}
						Bundle params = new Bundle();
						Bundle mBundle = new Bundle();
						if (item != null) {
							params.putString("customerid", item.optString("customerid"));
							params.putString("visitid", item.optString("id"));
							params.putString("customer", item.optString("CusName"));
						}
						params.putString("checktype", "完成拜访");
						Intent intent = new Intent(activity , BaseActivity.class);
						intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
						
						// The parameters are stored in MappManager under the app id and funid,
						// while the intent carries only those two ids under the __KEY__ names, so
						// the launched screen must look the parameters up there.
						MappManager.getInstance(activity).setParam(mAppId, funid , params);
						mBundle.putString("__KEY__APPID__", mAppId);
						mBundle.putString("__KEY__FUNID__", funid);
						intent.putExtra("__KEY__DATA__", mBundle);
						activity.startActivity(intent);
						
					}
				});
			}
		}
		
	}

	@Override
	protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
		InflaterManager inflater = InflaterManager.getInstance(mContext);
		LinearLayout ll = new LinearLayout(mContext);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(params);
		ll.setOrientation(LinearLayout.VERTICAL);

		Component ca = components.get("visits").getChildCmp("list").getChildCmp("listitem");
		table = inflater.inflate((Activity) mContext,
				ca, components.get("visits").getAppId(),fragmentManager);
		
		ll.addView(table);

		// The status span is hidden once, when the row is created, so it stays hidden in every
		// row.
		span = (WeSpan) ll.findViewById(Utils
				.generateId("status"));
		if (span != null) {
			span.setVisibility(View.GONE);
		}
		return ll;
	}
}
