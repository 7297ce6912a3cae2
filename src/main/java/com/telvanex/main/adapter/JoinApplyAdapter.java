/*
 * Lists join applications as swipeable rows whose layouts come from named components inflated by
 * InflaterManager. Rows take one of two view types by status, and each type reveals its own menu.
 * Opening a row stores that application in MappManager params for the menu's functions. The delete
 * view on handled rows removes the application from EntApplyManager and from the database.
 */
package com.telvanex.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.main.data.dao.JoinEntApplyDao;
import com.telvanex.main.manager.EntApplyManager;
import com.telvanex.main.model.JoinEntInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Join applications on the admin's task list. Each row shows the "mytask_item" component; swiping
 * it reveals "mytask_item_mune" (agree/reject, which open TASK_TODO_YES/NO) for a pending
 * application, or "mytask_item_mune_del" for a handled one, whose "delete" view removes it.
 */
public class JoinApplyAdapter extends BaseSwipeAdapter<JoinEntInfo> {

    /**
     * Separate view types keep rows with different menus from being reused for each other.
     */
    private static final int TYPE_PENDING = 0;
    private static final int TYPE_DONE = 1;

    /**
     * Components by name. "mytask_item" must be present; a missing menu leaves the row
     * unswipeable.
     */
    private final Map<String, Component> mComponents;

    public JoinApplyAdapter(Context context, Map<String, Component> components) {
        super(context);
        this.mComponents = components;
    }

    /**
     * "1" agreed, "0" rejected and "-1" withdrawn are handled; anything else waits.
     */
    @Override
    public int getItemViewType(int position) {
        String status = getItem(position).getStatus();
        // Any other status, including null, counts as pending.
        return "1".equals(status) || "0".equals(status) || "-1".equals(status) ? TYPE_DONE : TYPE_PENDING;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        InflaterManager im = InflaterManager.getInstance(mContext);
        FrameLayout surface = new FrameLayout(mContext);
        Component item = mComponents.get("mytask_item");
        // The context must be an Activity; the item component is inflated into the surface frame.
        im.inflate((Activity) mContext, item, item.getAppId(), surface, null);
        Component menu = mComponents.get(itemViewType == TYPE_PENDING ? "mytask_item_mune" : "mytask_item_mune_del");
        if (menu == null) {
            // Nothing to reveal: the row does not swipe.
            surface.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            return surface;
        }
        SwipeLayout layout = new SwipeLayout(mContext);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        FrameLayout bottom = new FrameLayout(mContext);
        im.inflate((Activity) mContext, menu, menu.getAppId(), bottom, null);
        // The menu is dragged in from the right edge and is only as wide as its content.
        layout.addDrag(SwipeLayout.DragEdge.Right, bottom, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the menu, so the surface is drawn over it until swiped.
        layout.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addSwipeListener(new SimpleSwipeListener() {
            @Override
            public void onOpen(SwipeLayout l) {
                // The menu's agree/reject functions read the application opened last.
                JoinEntInfo info = getItem(((ViewHolderHelper) l.getTag()).getPosition());
                // Both the agree and the reject param get the same bundle.
                Bundle bundle = new Bundle();
                bundle.putParcelable("info", info);
                // Params are stored under the app id of the item component.
                String appId = mComponents.get("mytask_item").getAppId();
                MappManager mm = MappManager.getInstance(mContext);
                mm.setParam(appId, "task_todo_yes_bundle", bundle);
                mm.setParam(appId, "task_todo_no_bundle", bundle);
            }
        });
        return layout;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, final JoinEntInfo item, ViewGroup parent) {
        // Fills the row's component views from the application's fields, keyed as in toJson.
        MappUtils.setValue(helper.convertView, toJson(item));
        // Only the handled-row menu is expected to contain "delete"; on other rows this is null
        // and no listener is set.
        View delete = helper.getView(Utils.generateId("delete"));
        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes any open rows first, then drops the application from memory and from
                    // the table by node_id, and only then asks the manager to refresh.
                    closeAllItems();
                    EntApplyManager manager = EntApplyManager.getInstance(mContext);
                    manager.remove(item);
                    SQLiteManager.getInstance(mContext).delete(JoinEntApplyDao.class, "node_id=?", new String[]{item.getNodeId()});
                    manager.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Keys are the field names the components bind to. JSONObject.put with a null value removes
     * the key, so null fields are left out. A JSONException is logged and the fields put so far
     * are returned.
     */
    private static JSONObject toJson(JoinEntInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("node_id", info.getNodeId());
            json.put("eno", info.getEno());
            json.put("ename", info.geteName());
            json.put("logo_path", info.getLogo());
            json.put("submit_date", info.getSubmitDate());
            json.put("http", info.getHttp());
            json.put("node_name", info.getNodeName());
            json.put("status", info.getStatus());
            json.put("wf_id", info.getWfId());
            json.put("wf_name", info.getWfName());
            json.put("nick_name", info.getUserName());
            json.put("content", info.getContent());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
