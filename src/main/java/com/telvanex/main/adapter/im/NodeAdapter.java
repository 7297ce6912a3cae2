/*
 * Backs a RecyclerView of Node items. Each row shows the part of the node name after its last '-',
 * and every row except the last shows a "more" view. The click listener set on the adapter is
 * copied into each ViewHolder when the holder is created, and a click on a row calls the listener
 * with that holder. The list mutators change the data without notifying the RecyclerView.
 */
package com.telvanex.main.adapter.im;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.model.Node;

import java.util.ArrayList;
import java.util.List;

public class NodeAdapter extends RecyclerView.Adapter<NodeAdapter.ViewHolder> {

	private LayoutInflater layoutInflater;
	private List<Node> mData;

	public NodeAdapter(Context context) {
		layoutInflater = LayoutInflater.from(context);
		mData = new ArrayList<>();
	}

	/**
	 * The listener is copied into holders only in onCreateViewHolder, so holders that already
	 * exist keep whatever listener they were given; set it before the list is first laid out.
	 */
	public void setViewHolderItemClick(ViewHolderItemClick viewHolderItemClick) {
		this.mViewHolderItemClick = viewHolderItemClick;
	}

	/**
	 * None of these mutators call a notify method, so the caller must notify the RecyclerView
	 * after changing the data.
	 */
	public void addAll(List<Node> list) {
		mData.addAll(list);
	}

	public void remove(Node cmp) {
		mData.remove(cmp);
	}

	public void clear() {
		mData.clear();
	}

	public void add(Node item) {
		mData.add(item);
	}

	public Node getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns the backing list itself, so changes made through it also bypass notification.
	 */
	public List<Node> getAll() {
		return mData;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View view = layoutInflater.inflate(R.layout.layout_org_select, viewGroup, false);
		ViewHolder holder = new ViewHolder(view);
		holder.setViewHolderItemClick(mViewHolderItemClick);
		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Node node = getItem(position);
		if (node.getNodeName() != null) {
			// Example: "Sales-East-Team" shows "Team", a name with no '-' is shown whole, and a
			// trailing '-' shows an empty string.
			int i = node.getNodeName().lastIndexOf("-");
			if (i >= 0) {
				holder.name.setText(node.getNodeName().substring(i + 1, node.getNodeName().length()));
			} else {
				holder.name.setText(node.getNodeName());
			}

			// Whether "more" is shown depends on the item count at bind time, so only the row
			// bound as last hides it.
			if (position != getItemCount() - 1) {
				holder.more.setVisibility(View.VISIBLE);
			} else {
				holder.more.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(final View parent) {
			super(parent);
			name = (TextView) parent.findViewById(R.id.nametext);
			more = parent.findViewById(R.id.more);

			parent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The null check covers holders created before any listener was set on the
					// adapter.
					if (mViewHolderItemClick != null)
						mViewHolderItemClick.onItemClick(ViewHolder.this);
				}
			});

		}

		private ViewHolderItemClick mViewHolderItemClick;

		public void setViewHolderItemClick(ViewHolderItemClick viewHolderItemClick) {
			this.mViewHolderItemClick = viewHolderItemClick;
		}

		TextView name;
		View more;

	}

	public interface ViewHolderItemClick {

		void onItemClick(ViewHolder parent);
	}

	private ViewHolderItemClick mViewHolderItemClick;
}
