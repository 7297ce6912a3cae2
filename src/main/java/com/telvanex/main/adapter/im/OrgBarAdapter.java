/*
 * Backs a RecyclerView of Node entries whose item views are built at runtime from a framework
 * Component rather than an XML layout. Each item shows the part of the node name after its last
 * '-'. Every item except the last is styled ACTIVE with its 'more' marker shown, while the last is
 * NORMAL with the marker hidden. Clicks pass from each ViewHolder to a ViewHolderItemClick
 * listener handed over when the holder is created. The list methods change data without notifying,
 * so callers refresh the RecyclerView themselves.
 */
package com.telvanex.main.adapter.im;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.model.Node;

import java.util.ArrayList;
import java.util.List;

public class OrgBarAdapter extends RecyclerView.Adapter<OrgBarAdapter.ViewHolder> {

    private List<Node> mData;
    private Context mContext;
    private ViewHolderItemClick mViewHolderItemClick;
    private Component mComponent;

    public OrgBarAdapter(Context context, Component component) {
        mData = new ArrayList<Node>();
        mContext = context;
        mComponent = component;
    }

    public void setViewHolderItemClick(ViewHolderItemClick l) {
        mViewHolderItemClick = l;
    }

    public void addAll(List<Node> lists) {
        mData.addAll(lists);
    }

    public void remove(Node node) {
        mData.remove(node);
    }

    /**
     * Uses List.indexOf, so matching follows Node.equals against a Node built from the id. Returns
     * null when there is no match.
     */
    public Node get(String id) {
        int index = mData.indexOf(new Node(id));
        return index >= 0 ? mData.get(index) : null;
    }

    public void clear() {
        mData.clear();
    }

    public void add(Node node) {
        mData.add(node);
    }

    public Node getItem(int position) {
        return position >= 0 && position < getItemCount() ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the backing list itself, not a copy, so changes to it change the adapter's data.
     */
    public List<Node> getAll() {
        return mData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The Component is inflated into a fresh wrap-content FrameLayout. The context must be an
        // Activity, or the cast throws ClassCastException.
        FrameLayout ll = new FrameLayout(mContext);
        ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        InflaterManager.getInstance(mContext).inflate((Activity) mContext, mComponent, mComponent.getAppId(), ll, null);
        ViewHolder viewHolder = new ViewHolder(ll);
        // The listener is copied into each holder when it is created, so setViewHolderItemClick
        // must be called before holders exist for them to receive it.
        viewHolder.setViewHolderItemClick(mViewHolderItemClick);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Node node = getItem(position);
        // A null name is shown as empty text.
        if (node.getNodeName() != null) {
            // Only the text after the last '-' is shown: 'Head-Sales-East' shows 'East', and a
            // name with no '-' is shown whole.
            int lastIndex = node.getNodeName().lastIndexOf("-");
            if (lastIndex >= 0) {
                holder.name.setText(node.getNodeName().substring(lastIndex + 1, node.getNodeName().length()));
            } else {
                holder.name.setText(node.getNodeName());
            }
        } else {
            holder.name.setText("");
        }
        // With three nodes, positions 0 and 1 are ACTIVE with the marker and position 2 is NORMAL
        // without it. Both states are set on every bind because holders are reused.
        if (position != getItemCount() - 1) {
            InflaterManager.getInstance(mContext).setCssClass(holder.name, Component.State.ACTIVE);
            holder.more.setVisibility(View.VISIBLE);
        } else {
            InflaterManager.getInstance(mContext).setCssClass(holder.name, Component.State.NORMAL);
            holder.more.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        View more;
        private ViewHolderItemClick mViewHolderItemClick;

        public ViewHolder(View itemView) {
            super(itemView);

            // Child views are looked up by ids resolved from the names 'bar_name' and 'bar_more'
            // through Utils.generateId.
            name = (TextView) itemView.findViewById(Utils.generateId("bar_name"));
            more = itemView.findViewById(Utils.generateId("bar_more"));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read at click time. Until a listener is set, clicks do
                    // nothing.
                    if (mViewHolderItemClick != null) {
                        mViewHolderItemClick.onItemClick(ViewHolder.this);
                    }
                }
            });
        }

        public void setViewHolderItemClick(ViewHolderItemClick l) {
            mViewHolderItemClick = l;
        }
    }

    public interface ViewHolderItemClick {
        void onItemClick(ViewHolder holder);
    }
}
