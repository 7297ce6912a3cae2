/*
 * Renders one function's template as a vertical layout, binds it, and fills it with data. With a
 * dsname, the presenter loads the source in onActivityCreated and the first element of the
 * response's "data" array fills the views. Cached data only fills the views, while a fresh
 * response also stores the data, records constants and runs caseView. Without a dsname the views
 * are filled with null and caseView runs at once. A click that targets a side menu also builds a
 * sliding menu from that function's template and hands it to the activity.
 */
package com.telvanex.framework.component;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.xml.dom.ElementList;
import com.telvanex.core.xml.dom.Node;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.component.DaggerFragmentComponent;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.ClickTarget;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Const;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeSlidingMenu;
import com.telvanex.framework.widget.slidingmenu.SlidingMenu;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeTemplate extends WeComponent implements GetDsMvpView {

	private static final String TAG = WeTemplate.class.getSimpleName();
	private LinearLayout contentLayout;	//容器
	private InputMethodManager inputMethodManager;
	/**
	 * Const elements of this template, read only when a fresh response arrives.
	 */
	private ElementList constElements;
	@Inject
	GetDsPresenter presenter;
	private String dsName;
	private Datasource.Item dsItem;

	@Override
	protected View genView(LayoutInflater inflater, ViewGroup container) {
		contentLayout = new LinearLayout(getActivity());
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(params);
		// With autofocus="false" the container itself becomes focusable, so it can take focus
		// instead of a child view.
		if("false".equalsIgnoreCase(mComponent.getAttribute("autofocus"))) {
			contentLayout.setFocusable(true);
			contentLayout.setFocusableInTouchMode(true);
		}

		dsName = mComponent.getSingleElementValue("dsname");
		dsItem = MappUtils.getDsItem(getActivity(), mAppId, mFunId, dsName);

		constElements = mComponent.selectElements("const");

		final InflaterManager im = InflaterManager.getInstance(getActivity());
		im.inflate(getActivity(), mComponent, mAppId, contentLayout, getChildFragmentManager());

		// Paired with the unbind in onDestroy.
		BindManager.getInstance(getActivity()).bind(contentLayout);

		// If several clicks target a side menu, the loop keeps the last one's function and side.
		ElementList elementList = mComponent.selectElements("click", true);
		Node[] clicks = elementList.toArray();
		String funid = null;
		ClickTarget clickTarget = null;
		for (Node node : clicks) {
			if(node instanceof Click) {
				Click click = (Click)node;
				if(click.getTarget() == ClickTarget.SIDEMENURIGHT || click.getTarget() == ClickTarget.SIDEMENULEFT) {
					funid = click.getFunId();
					clickTarget = click.getTarget();
				}
			}
		}
		if(!TextUtils.isEmpty(funid)) {
			WeSlidingMenu sidingMenu = new WeSlidingMenu(getActivity(), new Component());
			FrameLayout frameLayout = new FrameLayout(getActivity());
			Function function = MappManager.getInstance(getActivity()).getFunction(mComponent.getAppId(), funid);
			// The menu content is inflated from that function's template into a frame, with no
			// fragment manager.
			im.inflate(getActivity(), function.getTemplate(), mComponent.getAppId(), frameLayout, null);
			sidingMenu.setMenu(frameLayout);
			sidingMenu.attachToActivity(getActivity(), SlidingMenu.SLIDING_CONTENT);
			if(clickTarget == ClickTarget.SIDEMENULEFT) {
				sidingMenu.setMode(SlidingMenu.LEFT);
				sidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			} else {
				sidingMenu.setMode(SlidingMenu.RIGHT);
				sidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			}
			try {
				// Reads the declared width of the first child of the menu's first child; if
				// positive, the offset is the rest of the screen, e.g. 1080 px minus 800 gives
				// 280. A missing or non-group child throws, which is caught and leaves the default
				// offset.
				int leftMenuWidth = ((ViewGroup)frameLayout.getChildAt(0)).getChildAt(0).getLayoutParams().width;
				if(leftMenuWidth > 0) {
					DisplayMetrics dm = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
					int sliderWidth = dm.widthPixels - leftMenuWidth;
					sidingMenu.setBehindOffset(sliderWidth);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			((BaseActivity)getActivity()).setMenu(sidingMenu);
		}

		return contentLayout;
	}

	@Override
	protected void inject(View rootView) {
        // Requires the hosting activity to be a BaseActivity; the built component fills the
        // @Inject presenter field.
        DaggerFragmentComponent.builder().baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
				.fragmentModule(new FragmentModule(this)).dsModule(new DsModule())
				.build().inject(this);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no dsname there is nothing to load, so values are set from null and case views are
		// resolved without data.
		if(!TextUtils.isEmpty(dsName)) {
			String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
			presenter.load(dsItem, openId, mAppId, mFunId);
		} else {
			MappUtils.setValue(contentLayout, null);
			MappManager.getInstance(getActivity()).caseView(getActivity(), contentLayout, mAppId, null, getChildFragmentManager());
		}
	}

	@Override
	public void onCached(JSONObject obj) {
		applyData(obj, true);
	}

	/**
	 * Any exception, such as a missing "data" array, is printed and the rest of the step is
	 * skipped.
	 */
	private void applyData(JSONObject obj, boolean isCache) {
		try {
			JSONArray jsonArray = obj.optJSONArray("data");
			JSONObject jsonObject = jsonArray.optJSONObject(0);
			MappUtils.setValue(contentLayout, jsonObject);
			if(!isCache) {
				final MappManager mm = MappManager.getInstance(getActivity());
				mm.setData(mAppId, mFunId, jsonObject);
				if(constElements != null && constElements.count() > 0) {
					for (int i = 0; i < constElements.count(); i++) {
						Const aConst = (Const)constElements.item(i);
						String val = MappUtils.matchParamType(aConst.getValue());
						if(!TextUtils.isEmpty(val)) {
							// The string from matchParamType is split on ':' and its second piece
							// is used as a key into the item, e.g. "a:userName" reads "userName".
							// A string without ':' throws here, and the catch skips the remaining
							// constants and caseView.
							val = val.split(":")[1];
							val = jsonObject.optString(val);
							if(!TextUtils.isEmpty(val)) {
								// Only non-empty values are stored, so an absent key keeps any
								// earlier constant.
								ConstManager.getInstance(getActivity()).addConst(aConst.getId(), val);
							}
						}
					}
				}
				mm.caseView(getActivity(), contentLayout, mAppId, jsonObject, getChildFragmentManager());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRespond(JSONObject obj) {
		applyData(obj, false);
	}

	@Override
	public void onDestroy() {
		// Unbinds before super.onDestroy and hides the soft keyboard using the content's window
		// token.
		BindManager.getInstance(getActivity()).unbind(contentLayout);
		inputMethodManager.hideSoftInputFromWindow(contentLayout.getWindowToken(), 0);
		super.onDestroy();
	}
}
