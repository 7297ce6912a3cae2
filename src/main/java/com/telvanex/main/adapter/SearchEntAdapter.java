/*
 * Binds EnterpriseInfo items into rows built from a configured component, showing a logo, a name,
 * a website and a join button. genConvertView creates each row container by inflating the
 * component's "list" child, and convert then fills that row for one item. Whether the join button
 * is active and clickable depends on the current login settings, which are read again on every
 * bind.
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
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.EnterpriseInfo;
import com.telvanex.main.model.LoginSettings;

public class SearchEntAdapter extends BaseAdapter<EnterpriseInfo> {
    private Component mComponent;
    /**
     * One inflater is shared for building rows and for switching the join button's CSS state.
     */
    private InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
    private View.OnClickListener mApplyListener;

    public SearchEntAdapter(Context context, Component component) {
        super(context);
        mComponent = component;
    }

    /**
     * The listener is attached only while a row is being bound, so rows bound before this call do
     * not get it until they are bound again.
     */
    public void setApplyListner(View.OnClickListener onClickListner) {
        mApplyListener = onClickListner;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, EnterpriseInfo item, ViewGroup parent) {
        // Resetting the logo to the default image first replaces whatever a recycled row showed
        // before the item's logo path is applied.
        WeImage logo = (WeImage) helper.getView(Utils.generateId("ent_logo"));
        logo.setImageResource(R.drawable.default_app_logo);
        logo.setValue(item.getLogoPath());
        helper.setText(Utils.generateId("ent_name"), item.geteName());
        helper.setText(Utils.generateId("ent_website"), item.getEwww());
        WeText btnAddEnt = (WeText) helper.getView(Utils.generateId("ent_join"));
        // The item is stored on the button so the shared apply listener can tell which enterprise
        // a tap belongs to.
        btnAddEnt.setTag(item);

        // The instance call runs before the static getLoginSettings, and its return value is not
        // used.
        AppManager.getInstance(mContext);
        LoginSettings ls = AppManager.getLoginSettings();
        if (ls.isJionApply()) {
            inflaterManager.setCssClass(btnAddEnt, Component.State.NORMAL);
            // The listener is cleared because rows are recycled, and this button may still hold
            // the listener from an earlier ACTIVE binding.
            btnAddEnt.setOnClickListener(null);
        } else {
            inflaterManager.setCssClass(btnAddEnt, Component.State.ACTIVE);
            if (mApplyListener != null) {
                btnAddEnt.setOnClickListener(mApplyListener);
            }
        }
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        // AbsListView.LayoutParams are used because the row is a direct child of the list. The row
        // takes the full width, and its height comes from its content.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        frameLayout.setLayoutParams(lp);
        Component listCmp = mComponent.getChildCmp("list");
        // mContext is cast to Activity, so the adapter must be built with an Activity context or
        // this call throws ClassCastException.
        inflaterManager.inflate((Activity) mContext, listCmp, mComponent.getAppId(), frameLayout, null);
        return frameLayout;

    }
}
