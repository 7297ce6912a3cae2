/*
 * List adapter over JSONObject rows whose views are built from Component definitions rather than
 * XML. Each row is a FrameLayout inflated from the "list" component's "list" child. A WeSpan with
 * id "appdown" inside it is filled with "appdown_icon" or "appdown_text" according to the row's
 * view type. getItemViewType derives that type from is_subscribe, and convert binds the JSON
 * values and hooks the shared click listener to a "subscribe" or "open" view tagged with the row's
 * JSON.
 */
package com.telvanex.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeSpan;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppListAdapter extends BaseAdapter<JSONObject> {

    private Map<String ,Component> mComponents;
    private InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
    private View.OnClickListener mOnClickListener;
    public AppListAdapter(Context context, Map<String, Component> components) {
        super(context);
        // A null map is replaced by an empty one.
        this.mComponents = components == null ? new HashMap<String, Component>() :components;
    }
    /**
     * convert attaches this listener only when it is non-null, so it should be set before rows are
     * bound.
     */
    public void setOnClickListener(View.OnClickListener onClickListener){
        this.mOnClickListener = onClickListener;
    }
    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {

        FrameLayout frameLayout = new FrameLayout(mContext);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(layoutParams);
        Component listComponent =  this.mComponents.get("list");
        // The cast requires the adapter's context to be an Activity.
        inflaterManager.inflate((Activity) mContext, listComponent.getChildCmp("list"), listComponent.getAppId(), frameLayout, null);
        WeSpan weSpan = (WeSpan) frameLayout.findViewById(Utils.generateId("appdown"));
        if(weSpan!=null){
            // Type 0 rows get the icon component and all other rows get the text component; the
            // choice is fixed when the view is created.
            if(itemViewType == 0 ){
                Component appIcon = this.mComponents.get("appdown_icon");
                inflaterManager.inflate((Activity) mContext, appIcon , appIcon.getAppId(), weSpan, null);
            }else{
                Component appIcon = this.mComponents.get("appdown_text");
                inflaterManager.inflate((Activity) mContext, appIcon , appIcon.getAppId(), weSpan, null);
            }
        }
        return frameLayout;
    }

    @Override
    public int getViewTypeCount() {
        // With two types, the list recycles a row only into one of the same type, which matters
        // because the appdown content is fixed in genConvertView.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject item = getItem(position);
        String is_subscribe = item.optString("is_subscribe");
        // optString returns an empty string for a missing key, so "0" gives type 0, while "1" or a
        // missing field gives type 1.
        return is_subscribe == null || "0".equals(is_subscribe) ? 0 : 1;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, JSONObject item, ViewGroup parent) {
        // Values are rebound on every call, including for recycled views.
        MappUtils.setValue(helper.convertView, item);
        if(itemViewType == 0){
            View subscribe = helper.getView(Utils.generateId("subscribe"));
            if (subscribe != null) {
                // The tag carries the row's JSON so the shared listener can tell which item was
                // clicked.
                subscribe.setTag(item);
                if (this.mOnClickListener != null) {
                    subscribe.setOnClickListener(mOnClickListener);
                }
            }
        }else{
            View open = helper.getView(Utils.generateId("open"));
            if (open != null) {
                open.setTag(item);
                if (this.mOnClickListener != null) {
                    open.setOnClickListener(mOnClickListener);
                }
            }
        }

    }
}
