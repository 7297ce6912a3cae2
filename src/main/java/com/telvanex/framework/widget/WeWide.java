/*
 * Deprecated horizontal row that adds one inflated item per JSON object, and only when its type is
 * "dynamic". items and itemViews are parallel lists: addValue appends to both and fills the new
 * view from the object, and delValue removes the same index from both. For any other type, both
 * methods ignore their input and getValue returns an empty list.
 */
package com.telvanex.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueAdder;
import com.telvanex.framework.mapp.IValueDeleter;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 宽度可扩展组件
@Deprecated
public class WeWide extends LinearLayout implements IValueAdder, IValueDeleter, IValueGetter, Mapp.IDefine {

	private Component component;

	private Context context;

	/**
	 * Template for each item, taken from the "wideitem" child component; it is set only for the
	 * "dynamic" type.
	 */
	protected Component cmpListItem;

    private List<JSONObject> items = new ArrayList<>();

	/**
	 * Inflated views kept at the same index as their JSON objects in items; this list is null
	 * unless the type is "dynamic".
	 */
	private List<View> itemViews;

	private String type;

    public WeWide(Context context) {
        super(context);
    }

    public WeWide(Context context, Component component) {
        super(context);
        this.context = context;
        this.component = component;
        setOrientation(LinearLayout.HORIZONTAL);
        type = this.component.getAttribute("type");
        if ("dynamic".equals(type)) {
	        cmpListItem = this.component.getChildCmp("wideitem");
	        itemViews = new ArrayList<View>();
        }
    }

	@Override
    public Component getComponent() {
        return component;
    }
	
	@Override
	public void addValue(Object jo) {
		if (jo instanceof JSONObject) {   
			if ("dynamic".equals(type)) { // 动态类型
				items.add((JSONObject) jo);
		    	InflaterManager inflaterManager = InflaterManager.getInstance(context);
		    	// Each call inflates a new view from the template and appends it at the end of the
		    	// row, so the view order matches the order of items.
		    	View view = inflaterManager.inflate((Activity) context, cmpListItem, component.getAppId(), null);
		    	addView(view);
		    	itemViews.add(view);
		    	MappUtils.setValue(view, (JSONObject) jo);
			}
		}
	}

	@Override
	public void delValue(Object jo) {
		if (jo instanceof JSONObject) {
		    if ("dynamic".equals(type)) { // 动态类型
		    	// indexOf finds the first matching object, and that same index is removed from
		    	// both lists, so a repeated object is removed once per call.
		    	int index = items.indexOf(jo);
				if (index >=0 ) {
					View view = itemViews.get(index);
					if (view!=null) {
						removeView(view);
						itemViews.remove(index);
					}
				}
		    	items.remove(jo);
		    }
		}
	}

	@Override
	public Object getValue() {
		// Returns the backing list itself, so callers see later additions and removals.
		return items;
	}

}
