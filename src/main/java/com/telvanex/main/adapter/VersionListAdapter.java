/*
 * Shows compile records held as JSONObject items, each row built from the compile component's
 * "listitem" and then filled from the item's fields. genConvertView creates each row and also
 * initialises the shared InflaterManager that convert uses, so convert depends on at least one row
 * having been generated first. convert fills two placeholder spans. One gets a platform-specific
 * version component chosen by apptype, and the other gets either a code component or a failure
 * text chosen by status.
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
import com.telvanex.framework.widget.WeText;

import java.util.Map;

import org.json.JSONObject;

public class VersionListAdapter extends BaseAdapter<JSONObject> {

    private Map<String, Component> components;
    private WeText btn_visit;
    private FragmentManager fragmentManager;
    private WeSpan appVersion;
    private WeSpan failed;
    private View table;
    private InflaterManager inflaterManager;
    private String mAppId;
    private String mFunId;
    private BaseActivity activity;

    public VersionListAdapter(Context context, Map<String,Component> component, FragmentManager fragmentManager,String mAppId,String mFunId) {
        super(context);
        this.components = component;
        this.fragmentManager = fragmentManager;
        this.mAppId = mAppId;
        this.mFunId = mFunId;
        // The context must be a BaseActivity, or this cast throws ClassCastException. convert and
        // genConvertView also cast mContext to Activity.
        activity= (BaseActivity) context;

    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, final JSONObject item, ViewGroup parent) {
        // MappUtils copies the JSON values into the row's views before the two placeholder spans
        // are rebuilt.
        MappUtils.setValue(helper.convertView,item);
        appVersion = (WeSpan) helper.convertView.findViewById(Utils.generateId("appversion_compile"));
        failed = (WeSpan) helper.convertView.findViewById(Utils.generateId("failed"));

        // Either span may be absent from the configured layout, in which case that part of the row
        // is skipped.
        if(appVersion != null){
            // removeAllViews is needed because a recycled row still holds the component inflated
            // for its previous item. Without it, inflated components would pile up in the span.
            appVersion.removeAllViews();
            // For a missing apptype key, optString yields a value that does not match the label,
            // so such rows take the version_ios component.
            if (item.optString("apptype").equals("Android版")) {
                inflaterManager.inflate((Activity) mContext,components.get("version_andorid"), components.get("compile").getAppId(), appVersion, fragmentManager);
            }else {
                inflaterManager.inflate((Activity) mContext,components.get("version_ios"), components.get("compile").getAppId(), appVersion, fragmentManager);
            }
        }

        if(failed != null){
            failed.removeAllViews();
            // Only an exact match of the status label selects win_code, and any other or missing
            // status shows failed_text.
            if (item.optString("status").equals("编译成功")) {
                inflaterManager.inflate((Activity) mContext,components.get("win_code"), components.get("compile").getAppId(), failed, fragmentManager);
            }else {
                inflaterManager.inflate((Activity) mContext,components.get("failed_text"), components.get("compile").getAppId(), failed, fragmentManager);
            }
        }
    }


    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        // The inflater is assigned here rather than in the constructor. convert reads this field,
        // so convert must not run before this method has run at least once.
        inflaterManager = InflaterManager.getInstance(mContext);
        LinearLayout contai = new LinearLayout(mContext);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        contai.setLayoutParams(lp);
        contai.setOrientation(LinearLayout.VERTICAL);
        Component compileList = components.get("compile").getChildCmp("list");
        Component listItem = compileList.getChildCmp("listitem");
        // Each new row overwrites table with its inflated list item, so the field refers to the
        // most recently generated row only.
        table = inflaterManager.inflate((Activity)mContext, listItem,components.get("compile").getAppId(),fragmentManager);
        contai.addView(table);
        return contai;

    }
}
