/*
 * Shows a list of server entries loaded from a datasource and lets the user pick one as the
 * default server. initView reads the widget's component tree to build a ListView with optional
 * headers, divider styling and a row template, and stores the datasource name. onActivityCreated
 * then asks the injected presenter to load that datasource, and both cached and fresh responses
 * replace the adapter's rows. Each row highlights the entry matching the current default server,
 * and tapping another row saves its URL and redraws the list. The presenter must be set by inject
 * before onActivityCreated runs.
 */
package com.telvanex.main.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyDefaultServerFragment extends WeWidget implements GetDsMvpView {
	@Inject
	GetDsPresenter presenter;
	/**
	 * Datasource name read from the list's "dsname" element; if it is null or empty,
	 * onActivityCreated loads nothing and the list stays empty.
	 */
	private String dsname;
	protected ServerAdapter mAdapter;
	/**
	 * Header templates and the row template, both taken from the "list" component in initView;
	 * genConvertView inflates cmpListItem for every new row view.
	 */
	private Component[] cmpListHeader;
	private Component cmpListItem;
	
	/**
	 * add listview headerviews
	 * @param list
	 */
	private void addHeader(ListView list) {
		// Each header takes this widget's function id before inflation and gets full-width,
		// wrap-content AbsListView params, the params type ListView uses for its child views.
		if (cmpListHeader != null) {
			InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
			for (Component cmp : cmpListHeader) {
				cmp.setFunId(mComponent.getFunId());
				View header = inflaterManager.inflate(getActivity(), cmp, mAppId, getChildFragmentManager());
				AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				header.setLayoutParams(alp);
				list.addHeaderView(header);
			}
		}
	}
	
	/**
	 * when data req or refresh from memory
	 * @param data
	 */
	private void onDataRequested(JSONObject data) {
		// A missing or empty "data" array leaves the current rows untouched, so an empty response
		// keeps whatever the cache delivered; otherwise all rows are replaced. Parse errors are
		// only printed.
		try {
			JSONArray array = data.optJSONArray("data");
			if (array != null && array.length() > 0) {
				mAdapter.clear();
				mAdapter.addAll(Utils.<JSONObject> toList(array));
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		// Each "widgetcustom" child gets the app id and is indexed by its "id" attribute; a later
		// child with the same id replaces an earlier one.
		for (Component cmp : widgetCustoms) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}
		
		// Only the "default_server" entry is used; its "list" child supplies headers, row
		// template, divider attributes and the datasource name.
		Component listComponent = components.get("default_server").getChildCmp("list");
		cmpListHeader = listComponent.getChildCmps("listheader");
		cmpListItem = listComponent.getChildCmp("listitem");
		container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		mAdapter = new ServerAdapter();
		ListView list = new ListView(getActivity());
		list.setAdapter(mAdapter);
		list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String dividerColor = listComponent.getAttribute("divider_color");
		if (!TextUtils.isEmpty(dividerColor)) {
			ColorDrawable drawable = new ColorDrawable(Utils.parseColor(dividerColor));
			list.setDivider(drawable);
		}
		String dividerHeight = listComponent.getAttribute("divider_height");
		if (!TextUtils.isEmpty(dividerHeight)) {
			// The divider height is parsed with 0 as the fallback and then scaled by screen
			// density; with no attribute, the else branch hides dividers by setting height 0.
			int height = Utils.scaleByDensity(getActivity(), Utils.tryParse(dividerHeight, 0));
			list.setDividerHeight(height);
		} else {
			list.setDividerHeight(0);
		}
		addHeader(list);
		dsname = listComponent.getSingleElementValue("dsname");
		
		// The list is placed in the R.id.container view of R.layout.widget, not in the container
		// passed to initView.
		ViewGroup container_ = (ViewGroup) findViewById(R.id.container);
		container_.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!TextUtils.isEmpty(dsname)) {
			// The OPENID const is sent along with the app and function ids; results arrive through
			// onCached and onRespond.
			Datasource.Item dsItem = WeUtils.getDsItem(mAppId, mFunId, dsname);
			String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
			presenter.load(dsItem, openId, mAppId, mFunId);
		}
	}

	/**
	 * Adapter over JSON server entries whose "serverurl" field identifies each server.
	 */
	private class ServerAdapter extends BaseAdapter<JSONObject> {

		/**
		 * constructor
		 */
		public ServerAdapter() {
			super(getActivity());
		}
		
		@Override
		protected void convert(int viewType, ViewHolderHelper helper, JSONObject item, ViewGroup parent) {
			// Binds the item's fields onto the row template, then styles the "select_server" view
			// ACTIVE when the item's trimmed URL equals the current default server and NORMAL
			// otherwise.
			MappUtils.setValue(helper.getView(), item);
			View select = helper.getView(Utils.generateId("select_server"));
			// Trimmed so surrounding whitespace in the data does not stop a match with the default
			// server.
			final String serverurl = item.optString("serverurl").trim();
			if (WeUtils.getDefaultServer().equals(serverurl)) {
				InflaterManager.getInstance(getActivity()).setCssClass(select, com.telvanex.framework.mapp.Component.State.ACTIVE);
			} else {
				InflaterManager.getInstance(getActivity()).setCssClass(select, com.telvanex.framework.mapp.Component.State.NORMAL);
			}
			
			select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the current default does nothing. Otherwise the URL goes to both
					// KEY_DEFAULT_SERVER and KEY_SERVER, and the DEFAULTSERVER const is refreshed
					// from WeUtils.getDefaultServer.
					if (WeUtils.getDefaultServer().equals(serverurl)) {
					} else {
						SettingsManager.getInstance(mContext).setValue("KEY_DEFAULT_SERVER", serverurl);
						SettingsManager.getInstance(mContext).setValue("KEY_SERVER", serverurl);
						ConstManager constManager = ConstManager.getInstance(mContext);
						constManager.addConst("DEFAULTSERVER", WeUtils.getDefaultServer());// add default_server const
						// Re-runs convert for the visible rows, so the ACTIVE styling moves to the
						// tapped row.
						notifyDataSetChanged();
					}
				}
			});
		}

		@Override
		protected View genConvertView(int viewType, int position, ViewGroup parent) {
			// Each row is a FrameLayout with list layout params, and the cmpListItem template is
			// inflated into it; mContext must be an Activity for the cast to work.
			FrameLayout layout = new FrameLayout(mContext);
			AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(alp);
			InflaterManager.getInstance(getActivity()).inflate((Activity) mContext, cmpListItem, mAppId, layout, null);
			return layout;
		}

	}
	
	@Override
	public void onCached(JSONObject data) {
		// Cached and network responses share the same replace logic, so whichever arrives last
		// sets the rows.
		onDataRequested(data);
	}

	@Override
	public void onRespond(JSONObject data) {
		onDataRequested(data);
	}

	@Override
	protected void inject(View view) {
		// Builds the fragment component from the app, activity, fragment and datasource modules
		// and fills presenter; getActivity must return a BaseActivity or the cast throws.
		DaggerWeFragmentComponent.builder()
			.baseComponent(DaggerApp.getComponent())
			.activityComponent(((BaseActivity) getActivity()).getComponent())
			.fragmentModule(new FragmentModule(this))
			.dsModule(new DsModule())
			.build().inject(this);
	}

}
