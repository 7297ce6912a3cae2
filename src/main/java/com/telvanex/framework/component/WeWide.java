/*
 * Shows a horizontally scrolling row of item views built from JSON objects. With a static type,
 * the declared children are inflated once. With type "dynamic", each item is inflated from the
 * "wideitem" child template. The row is filled from saved page params during genView, from
 * setValue and addValue, and from the datasource presenter, whose cached or fresh results replace
 * the row when non-empty. The items list tracks the objects behind the views and is what getValue
 * returns, and maxcount caps how many items setValue and addValue accept.
 */
package com.telvanex.framework.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.R;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.component.DaggerFragmentComponent;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.IValueAdder;
import com.telvanex.framework.mapp.IValueDeleter;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeWideItem;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WeWide extends WeComponent implements IValueAdder, IValueDeleter,
        IValueGetter, IValueSetter, GetDsMvpView {

    @Inject
    GetDsPresenter presenter;

    @Override
    protected void inject(View view) {
        // Builds a fragment-scoped injector from the app component and the hosting activity's
        // component, which fills presenter. The activity must be a BaseActivity, or the cast
        // fails.
        DaggerFragmentComponent
                .builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    private HorizontalScrollView scroll;
    private LinearLayout wide;
    private Datasource.Item dsItem;
    /**
     * Holds the JSON objects behind the item views in wide, in the same order. getValue returns
     * this same list object, not a copy.
     */
    private List<JSONObject> items = new ArrayList<JSONObject>();
    private String dsName;
    /**
     * "dynamic" switches on template-based items. Any other value, including null, means static
     * declared children.
     */
    private String type;
    /**
     * -1 means no limit. Otherwise this is the maximum number of items setValue and addValue
     * allow.
     */
    private int maxCount = -1;
    /**
     * 动态展现项
     */
    protected Component cmpListItem;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The load starts here, after genView has resolved dsItem, and its results arrive through
        // onCached and onRespond.
        if ("dynamic".equals(type)) {
            String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
            presenter.load(dsItem, openId, mAppId, mFunId);
        }
    }

    @Override
    protected View genView(LayoutInflater inflater, ViewGroup parent) {
        type = mComponent.getAttribute("type");
        String strMaxCount = mComponent.getAttribute("maxcount");
        if (!TextUtils.isEmpty(strMaxCount)) {
            // A non-numeric maxcount makes Integer.parseInt throw NumberFormatException here.
            maxCount = Integer.parseInt(strMaxCount);
        }

        if ("dynamic".equals(type)) {
            cmpListItem = mComponent.getChildCmp("wideitem");
        }

        ViewGroup.LayoutParams baseParam = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wide = new LinearLayout(getActivity());
        wide.setLayoutParams(baseParam);
        wide.setOrientation(LinearLayout.HORIZONTAL);
        dsName = mComponent.getSingleElementValue("dsname");
        dsItem = MappUtils.getDsItem(getActivity(), mAppId,
                mFunId, dsName);

        // Must run after wide is created and cmpListItem is resolved, because setValue inflates
        // the template and adds the views to wide.
        restoreParam();

        if (!"dynamic".equals(type)) {
            InflaterManager manager = InflaterManager.getInstance(getActivity());
            manager.inflate(getActivity(), mComponent, mAppId,
                    wide, getChildFragmentManager());
        }

        scroll = new HorizontalScrollView(getActivity());
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        scroll.setLayoutParams(param);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setVerticalScrollBarEnabled(false);
        scroll.addView(wide);

        return scroll;
    }

    private void restoreParam() {
        // Saved params are keyed by the union of app and function id. Within them, the key is this
        // component's id, or the empty string when it has none.
        Bundle param = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
        String key = getComponent().getId() != null ? getComponent().getId() : "";
        if (param != null) {
            String strItems = (String) param.get(key);
            if (!TextUtils.isEmpty(strItems)) {
                try {
                    // The saved value must be a JSON array string whose elements are objects. A
                    // JSONException is printed and the restore is skipped.
                    JSONArray array = (JSONArray) new JSONTokener(strItems)
                            .nextValue();
                    List<JSONObject> list = new ArrayList<JSONObject>();

                    // An empty saved array leaves the row unchanged.
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            list.add((JSONObject) array.get(i));
                        }
                        // setValue ignores the list unless the type is "dynamic".
                        setValue(list);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void addValue(Object value) {
        // Adds are ignored once the activity is gone or finishing, since inflating needs a live
        // activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (value instanceof JSONObject && "dynamic".equals(type)) {
            // Example: maxcount 3 with 3 items gives 3 - 3 = 0, so the fourth add is refused with
            // a toast showing 3. A maxcount of 0 refuses every add.
            if (maxCount >= 0 && (maxCount - items.size() <= 0)) {
                ((BaseActivity) getActivity()).toast(String.format(getString(R.string.txt_extend_max_number), maxCount));
                return;
            }
            items.add((JSONObject) value);
            View view = InflaterManager.getInstance(getActivity()).inflate(
                    getActivity(), cmpListItem, mComponent.getAppId(), null);
            // The JSON object becomes the view's plain tag, which delValue reads to find the
            // matching entry in items.
            view.setTag(value);
            view.setTag(R.id.guide_img, "guide_img");
            wide.addView(view);
            view.setOnClickListener(new ListItemDataClickListener(this, value));
            MappUtils.setValue(view, (JSONObject) value);
        }
    }

    @Override
    public void delValue(Object value) {
        // Only WeWideItem views are accepted. The item is matched back to items through the JSON
        // object stored as its tag, and List.remove drops the first entry equal to it.
        if (value instanceof WeWideItem) {
            WeWideItem itemWide = (WeWideItem) value;
            Object itemValue = itemWide.getTag();
            if (wide != null) {
                wide.removeView(itemWide);
            }
            if (items != null) {
                items.remove(itemValue);
            }
        }
    }

    public HorizontalScrollView getScroll() {
        return scroll;
    }

    /**
     * Callers receive the internal list itself, so they see later adds, deletes and replacements.
     */
    @Override
    public Object getValue() {
        return items;
    }

    @Override
    public void setValue(Object value) {
        if ("dynamic".equals(type)) {
            // The value must be an ArrayList of JSONObject, or the cast throws ClassCastException.
            ArrayList<JSONObject> list = (ArrayList<JSONObject>) value;

            int addCount = list.size();

            // Example: maxcount 2 with a list of 3 gives 2 - 3 < 0, so the whole list is refused
            // and the current items stay. A list of exactly 2 is accepted.
            if (maxCount >= 0 && (maxCount - addCount < 0)) {
                ((BaseActivity) getActivity()).toast(String.format(getString(R.string.txt_extend_max_number), maxCount));
                return;
            }
            // Replaces rather than appends: existing items and views are cleared before the new
            // list goes in.
            if (items != null && wide != null) {
                items.clear();
                wide.removeAllViews();
            }
            items.addAll(list);
            for (int i = 0; i < addCount; i++) {
                FragmentActivity activity = getActivity();
                if (activity == null)
                    continue;
                View view = InflaterManager.getInstance(activity).inflate(
                        activity, cmpListItem, mComponent.getAppId(), null);
                view.setTag(list.get(i));
                wide.addView(view);
                view.setTag(list.get(i));
                // Unlike addValue, clicks here go through ListItemTagClickListener, which receives
                // only this component.
                view.setOnClickListener(new ListItemTagClickListener(this));
                MappUtils.setValue(view, (JSONObject) list.get(i));
            }
        }
    }

    /**
     * Cached and fresh results share one rendering path, so a later response redraws over what the
     * cache showed.
     */
    @Override
    public void onCached(JSONObject json) {
        renderItems(json);
    }

    @Override
    public void onRespond(JSONObject json) {
        renderItems(json);
    }

    private void renderItems(JSONObject json) {
        // The presenter can answer after the fragment has detached, in which case nothing is
        // drawn.
        if (getActivity() == null) {
            return;
        }

        // Items come from the "data" array of the response. optJSONArray gives null when that key
        // is missing or not an array.
        List<JSONObject> jsons = Utils.toList(json
                .optJSONArray("data"));
        // An empty result keeps the current row and items instead of clearing them.
        if (jsons.size() > 0) {
            wide.removeAllViews();
            items.clear();
            for (JSONObject o : jsons) {
                // Once the activity is finishing, the remaining entries are skipped, but the loop
                // still runs to the end.
                if (getActivity().isFinishing()) {
                    continue;
                }
                View view = InflaterManager.getInstance(getActivity())
                        .inflate(getActivity(), cmpListItem,
                                mComponent.getAppId(), null);
                items.add(o);
                view.setTag(o);
                MappUtils.setValue(view, o);
                wide.addView(view);
                // A click listener is attached only when the view exposes a component with a click
                // action. It receives that component and the item's JSON.
                if (view instanceof Mapp.IDefine) {
                    Component cmpItem = ((Mapp.IDefine) view).getComponent();
                    if (cmpItem.getClick() != null) {
                        view.setOnClickListener(new ComponentClickListener(this, cmpItem, o));
                    }
                }
            }
        }
    }


    public LinearLayout getWide() {
        return wide;
    }

    public void removeView(View view) {
        // Does nothing when the row has no children.
        if (wide.getChildCount() > 0) {
            wide.removeView(view);
        }
    }

}
