/*
 * Renders customer rows from JSON objects using the component layout in the "customers"
 * definition, and offers a tap-to-call button on each row. genConvertView inflates that
 * definition's "list" child into a fresh vertical container. convert copies the row's JSON into
 * the view and wires the call button. A tap builds a DialogSure confirmation, and its confirm
 * button starts a phone call to the row's ContactMobile value.
 */
package com.telvanex.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.main.R;
import com.telvanex.main.dialog.DialogSure;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCustomerAdapter extends BaseAdapter<JSONObject> {
	private Map<String, Component> components;
	private FragmentManager fragmentManager;
	private String mAppId;
	private String mFunId;
	private WeIconfont iconfont;
	private String phone;
	private String customer;
	private BaseActivity activity;
	private Component mComponent;
	private Map<String, Component> mComponents;



	public MyCustomerAdapter(Context context, Map<String, Component> component, FragmentManager fragmentManager, String appId, String funId) {
		super(context);
		this.components = component;
		this.fragmentManager = fragmentManager;
		this.mAppId = appId;
		this.mFunId = funId;
		// The context must be a BaseActivity; any other context fails this cast.
		this.activity = (BaseActivity) context;
	}

	@Override
	protected void convert(int itemViewType, ViewHolderHelper helper, JSONObject item, ViewGroup parent) {
		// Fills the row's bound views from the JSON fields before the button is wired.
		MappUtils.setValue(helper.convertView, item);
		// The call button is optional: rows whose layout has no "callphone" view get no handler.
		iconfont = (WeIconfont) helper.getView(Utils.generateId("callphone"));
		if (iconfont != null){
			// The tag carries the row's JSON, so a recycled view's handler uses the row it is
			// currently bound to.
			iconfont.setTag(item);
			iconfont.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					JSONObject temp_item = (JSONObject) view.getTag();
					if (temp_item != null){
						try {
							// phone is one field shared by all rows. If the tag is null, the value
							// from the previous tap stays in effect; if the key is missing, no dialog is shown.
							phone = temp_item.getString("ContactMobile");
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}
					}
					final DialogSure dialog = new DialogSure(activity);
					dialog.setTipMsg("确定要拨打电话：" + phone);
					dialog.setLeftButton(activity.getString(R.string.txt_cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dimissDialog();
						}
					});

					dialog.setRightButton(activity.getString(R.string.txt_confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dimissDialog();
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which Android allows only with the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));
							activity.startActivity(intent);
						}
					});
				}
			});
		}
	}

	@Override
	protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
		InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
		LinearLayout layout = new LinearLayout(mContext);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, -2);
		layout.setLayoutParams(params);
		layout.setOrientation(LinearLayout.VERTICAL);
		// The map must contain a "customers" entry; a missing entry throws here.
		Component list =  components.get("customers").getChildCmp("list");
		inflaterManager.inflate((Activity) mContext, list, components.get("customers").getAppId(), layout, fragmentManager);
		return layout;
	}
}
