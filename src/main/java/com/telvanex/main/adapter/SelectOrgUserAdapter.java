/*
 * Lists organisation nodes and people for a picker and tracks which person nodes are selected.
 * changeChecked updates checkedList according to the single or multiple mode given at
 * construction, then reports the new list through IChangeListener. convert styles each person
 * row's select button from that same list. Clicks go to an external listener that can read the
 * node from the button's tag. The adapter does not redraw rows after a selection change.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.adapter.im.OrgWidgetAdapter;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.fragment.SelectOrgWidget;
import com.telvanex.main.listener.IChangeListener;
import com.telvanex.main.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectOrgUserAdapter extends OrgWidgetAdapter {
    private View.OnClickListener onClickListener;
    private IChangeListener iChangeListener;
    /**
     * This list holds the selected nodes, and contains and remove match them through Node.equals.
     * getCheckedList returns this same list rather than a copy, so changes made by a caller also
     * change what convert shows as selected.
     */
    private List<Node> checkedList = null;
    /**
     * The selection type is parsed into SelectOrgWidget.Mode on every changeChecked call. A mode
     * other than SINGLE or MULTIPLE leaves the selection unchanged and fires no callback.
     */
    private String selectType;

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public List<Node> getCheckedList() {
        return checkedList;
    }

    public boolean isExist(Node node) {
        return checkedList.contains(node);
    }

    public void setiChangeListener(IChangeListener iChangeListener) {
        this.iChangeListener = iChangeListener;
    }

    public SelectOrgUserAdapter(Context context, Map<String, Component> components, String selectType) {
        super(context, components);
        this.selectType = selectType;
        checkedList = new ArrayList<>();
    }

    /**
     * SINGLE replaces the selection and MULTIPLE toggles it. For example, with [A] checked,
     * choosing B gives [B] in single mode and [A, B] in multiple mode. Choosing A again in
     * multiple mode then gives [B]. The listener receives the live list, not a copy.
     */
    public void changeChecked(Node node) {
        switch (SelectOrgWidget.Mode.parse(selectType)) {
            case SINGLE:
                checkedList.clear();
                checkedList.add(node);
                if (iChangeListener != null) {
                    iChangeListener.onChange(checkedList);
                }
                break;
            case MULTIPLE:
                if (checkedList.contains(node)) {
                    checkedList.remove(node);
                } else {
                    checkedList.add(node);
                }
                if (iChangeListener != null) {
                    iChangeListener.onChange(checkedList);
                }
                break;
            default:
                break;

        }

    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, Node item, ViewGroup parent) {
        // view type 1 is an organization row, anything else a person row
        if (itemViewType == 1) {
            TextView orgName = (TextView) helper.getView(Utils.generateId("org_name"));
            View orgIcon = helper.getView(Utils.generateId("org_icon"));
            orgName.setText(item.getNodeName());
            // Organisations with at least one employee are styled ACTIVE and empty ones NORMAL.
            // Both branches set the state because the row may be recycled from another node.
            if (item.getEmployeeCount() > 0) {
                InflaterManager.getInstance(mContext).setCssClass(orgIcon, Component.State.ACTIVE);
                InflaterManager.getInstance(mContext).setCssClass(orgName, Component.State.ACTIVE);
            } else {
                InflaterManager.getInstance(mContext).setCssClass(orgIcon, Component.State.NORMAL);
                InflaterManager.getInstance(mContext).setCssClass(orgName, Component.State.NORMAL);
            }
        } else {
            ImageView img = (ImageView) helper.getView(Utils.generateId("head_pic"));
            // The default head is applied before the staff image request, which also takes the
            // same drawable as its fallback.
            img.setImageResource(R.drawable.default_person_head);
            UILHelper.displayStaffImage(item.getLoginName(), img, R.drawable.default_person_head, true);
            helper.setText(Utils.generateId("name"), item.getNodeName());
            View selectBtn = helper.getView(Utils.generateId("select_bnt"));
            // The node is stored under R.id.key_item so the shared click listener can find which
            // person was tapped. The listener is reassigned on every bind.
            selectBtn.setTag(R.id.key_item, item);
            selectBtn.setOnClickListener(onClickListener);
            // The button state follows checkedList, so after changeChecked a row shows the new
            // selection only once the list is redrawn.
            if (checkedList.contains(item)) {
                InflaterManager.getInstance(mContext).setCssClass(selectBtn, Component.State.ACTIVE);
            } else {
                InflaterManager.getInstance(mContext).setCssClass(selectBtn, Component.State.NORMAL);
            }
        }

    }
}
