/*
 * Binds organization-tree rows from JSON and builds each row's view from a component definition,
 * choosing one of three view types from the row's SubDep field. genConvertView takes the
 * component's "selectgroup" child. When that child's "selectitem" has a case expression, it
 * inflates the case branch matching the view type; otherwise it inflates selectgroup as is.
 * convert fills the row from its JSON and wires the select button to toggle the right arrow and
 * report the item. The state listener then adjusts the row.
 */
package com.telvanex.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.exp.Case;
import com.telvanex.framework.mapp.exp.CaseItem;
import com.telvanex.framework.widget.WeIconfont;

import java.util.List;

import org.json.JSONObject;

public class OrgTreeWidgetAdapter extends BaseAdapter<JSONObject> {
    private Component component;
    private StateChangeListener listener;
    /**
     * Set in genConvertView and read by getCaseCmp, so it is always refreshed just before
     * getCaseCmp runs.
     */
    private Component selectitem;

    public OrgTreeWidgetAdapter(Context context, Component component) {
        super(context);
        this.component = component;
    }


    public void setListener(StateChangeListener stateChangeListener) {
        this.listener = stateChangeListener;
    }

    private AdapterItemClickListener itemClickListener;

    public void setItemClickListener(AdapterItemClickListener adapterItemClickListener){
        this.itemClickListener = adapterItemClickListener;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, final JSONObject item, ViewGroup parent) {
        // The base binding runs first; the JSON values and handlers below are applied on top of
        // it.
        super.convert(itemViewType, helper, item, parent);
        MappUtils.setValue(helper.convertView, item);
        final WeIconfont selectButton = (WeIconfont) helper.convertView.findViewById(Utils.generateId("selectButton"));
        final WeIconfont rightArrow = (WeIconfont) helper.convertView.findViewById(Utils.generateId("rightArrow"));
        if (selectButton != null){
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap toggles the arrow between VISIBLE and INVISIBLE; INVISIBLE keeps the
                    // arrow's space, so the row layout does not shift.
                    if (rightArrow != null && rightArrow.getVisibility() == View.VISIBLE){
                        rightArrow.setVisibility(View.INVISIBLE);
                    }else if (rightArrow != null) {
                        rightArrow.setVisibility(View.VISIBLE);
                    }
                    if (itemClickListener != null)
                        itemClickListener.onItemClick(item);
                }
            });
        }

        // Runs on every bind, after the values are set, so the listener sees and can restyle the
        // row's final content.
        if (listener != null)
            listener.onStateChange(helper.convertView, item);
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        Component selectgroup = component.getChildCmp("selectgroup");
        selectitem = selectgroup.getChildCmp("selectitem");
        View Item = null;
        // Each branch inflates either the case branch for this view type or selectgroup; the view
        // type only changes which case item getCaseCmp picks.
        if (itemViewType == SHOWALL) {
            if (selectitem !=null && selectitem.getCase() != null){
                Component showComponent = getCaseCmp(itemViewType);
                Item = InflaterManager.getInstance(mContext).inflate((Activity) mContext, showComponent, component.getAppId(), null);
            }else {
                Item = InflaterManager.getInstance(mContext).inflate((Activity) mContext, selectgroup, component.getAppId(), null);
            }
        } else if (itemViewType == HASSUB){
            if (selectitem !=null && selectitem.getCase() != null){
                Component showComponent = getCaseCmp(itemViewType);
                Item = InflaterManager.getInstance(mContext).inflate((Activity) mContext, showComponent, component.getAppId(), null);
            }else {
                Item = InflaterManager.getInstance(mContext).inflate((Activity) mContext, selectgroup, component.getAppId(), null);
            }
        } else {
            if (selectitem !=null && selectitem.getCase() != null){
                Component showComponent = getCaseCmp(itemViewType);
                Item = InflaterManager.getInstance(mContext).inflate((Activity) mContext, showComponent, component.getAppId(), null);
            }else {
                Item = InflaterManager.getInstance(mContext).inflate((Activity) mContext, selectgroup, component.getAppId(), null);
            }
        }
        return Item;
    }

    /**
     * Reuses selectitem itself rather than a copy: its children are cleared and replaced on each
     * call, so the returned component reflects only the latest call. The view type is the case
     * index: SHOWALL picks case 0, HASSUB case 1 and NOSUB case 2. Example: with two case items,
     * NOSUB (2) falls to the default's children, or to a single empty Component if there is no
     * default.
     */
    private Component getCaseCmp(int typeNumber) {
        Component showCmp = selectitem;
        showCmp.removeAllChildNodes();
        Case cas = selectitem.getCase();
        List<CaseItem> caseList = cas.getCaseItems();
        Component[] components;
        if (typeNumber < caseList.size()) {
            components = caseList.get(typeNumber).getChildCmps();
        } else {
            if (cas.getDefault() != null) {
                components = cas.getDefault().getChildCmps();
            } else {
                components = new Component[]{new Component()};
            }
        }
        for (Component cmp : components) {
            showCmp.addChild(cmp);
            // Copies the outer component's app and function ids onto the shown component. If the
            // chosen branch has no child components, the loop body never runs and the ids are not
            // copied.
            showCmp.setAppId(component.getAppId());
            showCmp.setFunId(component.getFunId());
        }
        // The case item's click definition, if any, is appended after its children so it becomes
        // part of the same shown component.
        if (typeNumber < caseList.size() && caseList.get(typeNumber).getClick() != null){
            showCmp.addChild(caseList.get(typeNumber).getClick());
        }
        return showCmp;
    }

    public static final int SHOWALL = 0;
    public static final int HASSUB = 1;
    public static final int NOSUB = 2;

    @Override
    public int getViewTypeCount() {
        // Must match the three constants above; getItemViewType only returns 0, 1 or 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        JSONObject item = getItem(position);
        if (item == null) {
            throw new IllegalArgumentException("the item is null, position=" + position);
        }
        // "1" maps to HASSUB and "0" to NOSUB. Anything else maps to SHOWALL, including a missing
        // field, which optString reads as an empty string.
        return   "1".equals(item.optString("SubDep"))?HASSUB:"0".equals(item.optString("SubDep"))?NOSUB:SHOWALL;
    }

    public interface AdapterItemClickListener{
        void onItemClick(JSONObject item);
    }

    public interface StateChangeListener {
        public void onStateChange(View root, JSONObject item);
    }

}
