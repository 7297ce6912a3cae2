/*
 * Lists department and employee Node entries, with row views inflated from framework Components
 * instead of XML layouts. getItemViewType marks employees as type 0 and every other node type as
 * type 1. genConvertView builds the matching 'contact_item' or 'org_item' Component inside a
 * FrameLayout, and convert then fills it. Organisation rows are styled ACTIVE when they have
 * employees and NORMAL otherwise. Employee rows show login name, name and a staff photo. Entries
 * are sorted by Node.ComparatorIndexNode within each added batch.
 */
package com.telvanex.main.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgWidgetAdapter extends BaseAdapter<Node> {

    protected InflaterManager inflaterManager;
    protected List<Node> mData;
    protected Comparator<Node> comparator;
    /**
     * Components are keyed 'org_item' and 'contact_item'. A null map becomes an empty one, but
     * genConvertView still needs both keys present because it calls getAppId on whatever the
     * lookup returns.
     */
    protected Map<String, Component> mComponents;

    public OrgWidgetAdapter(Context context, Map<String, Component> components) {
        super(context);
        inflaterManager = InflaterManager.getInstance(mContext);
        mData = new ArrayList<Node>();
        comparator = new Node.ComparatorIndexNode();
        mComponents = components == null ? new HashMap<String, Component>() : components;
    }

    @Override
    public void addAll(List<Node> lists) {
        // Sorts the caller's list in place and appends it. Earlier batches are not re-sorted with
        // it, and no change notification is sent here.
        Collections.sort(lists, comparator);
        mData.addAll(lists);
    }

    @Override
    public void clear() {
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Node getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, Node data, ViewGroup parent) {
        // Type 1 covers any non-employee node. A count of 3 styles icon and name ACTIVE, while 0
        // styles both NORMAL. Both states are set explicitly because row views are reused.
        if (itemViewType == 1) {
            TextView name = (TextView) helper.getView(Utils.generateId("org_name"));
            View icon = helper.getView(Utils.generateId("org_icon"));
            name.setText(data.getNodeName());
            if(data.getEmployeeCount() > 0) {
                InflaterManager.getInstance(mContext).setCssClass(icon, Component.State.ACTIVE);
                InflaterManager.getInstance(mContext).setCssClass(name, Component.State.ACTIVE);
            } else {
                InflaterManager.getInstance(mContext).setCssClass(icon, Component.State.NORMAL);
                InflaterManager.getInstance(mContext).setCssClass(name, Component.State.NORMAL);
            }
        } else {
            helper.setText(Utils.generateId("login_account"), data.getLoginName());
            ImageView head = (ImageView) helper.getView(Utils.generateId("head_pic"));
            // The placeholder goes in first so a reused row drops the previous employee's photo
            // before UILHelper sets this one.
            head.setImageResource(R.drawable.default_person_head);
            UILHelper.displayStaffImage(data.getLoginName(), head, R.drawable.default_person_head, true);
            helper.setText(Utils.generateId("name"), data.getNodeName());
        }
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        View view;
        // Each branch wraps the inflated Component in a full-width FrameLayout with AbsListView
        // layout params, which a ListView child needs. mContext must be an Activity for the cast.
        if (itemViewType == 1) {//org_item
            FrameLayout ll = new FrameLayout(mContext);
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(alp);
            Component component = mComponents.get("org_item");
            inflaterManager.inflate((Activity) mContext, component, component.getAppId(), ll, null);
            view = ll;
        } else {
            FrameLayout ll = new FrameLayout(mContext);
            AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            ll.setLayoutParams(alp);
            Component component = mComponents.get("contact_item");
            inflaterManager.inflate((Activity) mContext, component, component.getAppId(), ll, null);
            view = ll;
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        Node node = getItem(position);
        // Must stay in step with getViewTypeCount, which reports 2, so only 0 or 1 may be returned
        // here.
        return node.getNodeType() == Node.NodeType.employee ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
