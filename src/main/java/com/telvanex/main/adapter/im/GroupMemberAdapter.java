/*
 * Binds group members to three row types: a member row, an add-button row and a del-button row.
 * The type is chosen by whether an item's employee id is the literal "add" or "del". Those button
 * rows come from placeholder items added to the data on every notifyDataSetChanged: add first,
 * then del only when the current user is the group's creator or is in its manager list. Member
 * rows give the creator's name its own color and, in delete mode, show a delete icon on every
 * member except the current user. Both buttons share one click listener set by the caller.
 */
package com.telvanex.main.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.core.xmpp.extension.group.GroupMember;
import com.telvanex.framework.widget.roundedimageview.RoundedImageView;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.AppManager;

public class GroupMemberAdapter extends BaseAdapter<GroupMember.Item> {
	/**
	 * Type values must stay between 0 and getViewTypeCount() - 1 for view recycling to work.
	 */
	public final static int DATA_ITEM_TYPE = 0;
	public final static int ADD_VIEW_ITEM_TYPE = 1;
	public final static int DEL_VIEW_ITEM_TYPE = 2;

	private LayoutInflater inflater;
	private AppManager appManager;
	/**
	 * The same listener is attached to both the add and del buttons.
	 */
	private View.OnClickListener onClickListener;
	/**
	 * Read only in convert, so a change shows on rows bound after it.
	 */
	private boolean isShowDel;
	private GroupItem currentGroup;

	public GroupMemberAdapter(Context context,GroupItem groupItem) {
		super(context);
		inflater = LayoutInflater.from(context);
		appManager = AppManager.getInstance(context);
		this.currentGroup = groupItem;
	}

	public void setOnClickListener(View.OnClickListener l) {
		this.onClickListener = l;
	}

	public boolean isShowDel() {
		return isShowDel;
	}

	public void setIsShowDel(boolean del) {
		this.isShowDel = del;
	}

	@Override
	protected void convert(int itemViewType, ViewHolderHelper helper,
			GroupMember.Item t, ViewGroup parent) {
		if (itemViewType == DATA_ITEM_TYPE) {
			TextView tvName = (TextView) helper.getView(R.id.tvName);
			ImageView ivDel = (ImageView) helper.getView(R.id.ivDel);
			RoundedImageView imageHead = (RoundedImageView)helper.getView(R.id.head);
			imageHead.setCornerRadius(8);



			// Both ids are reduced to bare addresses before comparing, so the creator matches
			// regardless of the resource part.
			if (WeUtils.jidToBareAddr(t.getEmployeeId()).equals(WeUtils.jidToBareAddr(currentGroup.getCreator()))) {
				tvName.setTextColor(Utils.parseColor("#0000cd"));
			} else {
				tvName.setTextColor(mContext.getResources().getColor(R.color.ca9a9a9));
			}

			tvName.setText(t.getEmployeeNick());

			// In delete mode, the icon is hidden only on the signed-in user's own row.
			if (isShowDel) {
				if (appManager.getBareAddress().equals(WeUtils.jidToBareAddr(t.getEmployeeId()))) {
					ivDel.setVisibility(View.GONE);
				} else {
					ivDel.setVisibility(View.VISIBLE);
				}
			} else {
				ivDel.setVisibility(View.GONE);
			}
			// The member's head image is loaded by the bare address of its employee id.
			UILHelper.displayStaffImage(WeUtils.jidToBareAddr(t.getEmployeeId()), imageHead, 0, true);

		} else if (itemViewType == ADD_VIEW_ITEM_TYPE) {
			Button btnAdd = (Button) helper.getView(R.id.btnAdd);
			btnAdd.setOnClickListener(onClickListener);
		} else if (itemViewType == DEL_VIEW_ITEM_TYPE) {
			Button btnDel = (Button) helper.getView(R.id.btnDel);
			btnDel.setOnClickListener(onClickListener);
		}
	}

	@Override
	protected View genConvertView(int itemViewType, int position,
			ViewGroup parent) {
		View convertView = null;
		// Any other type leaves the view null; getItemViewType only returns the three constants.
		if (itemViewType == DATA_ITEM_TYPE) {
			convertView = inflater.inflate(R.layout.layout_discuss_group_member_item, null);
		} else if (itemViewType == ADD_VIEW_ITEM_TYPE) {
			convertView = inflater.inflate(R.layout.layout_discuss_add_item, null);
		} else if (itemViewType == DEL_VIEW_ITEM_TYPE) {
			convertView = inflater.inflate(R.layout.layout_discuss_del_item, null);
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		GroupMember.Item item = getItem(position);
		return "add".equals(item.getEmployeeId()) ? ADD_VIEW_ITEM_TYPE : "del".equals(item.getEmployeeId()) ? DEL_VIEW_ITEM_TYPE : DATA_ITEM_TYPE;
	}

	@Override
	public int getViewTypeCount() {
		// Counts the three type constants DATA, ADD and DEL.
		return 3;
	}

	/**
	 * Makes sure one "add" item is present and last before every refresh; for the group's creator
	 * or a manager, a "del" item follows it.
	 */
	@Override
	public void notifyDataSetChanged() {
		// Add is moved to the end before del, so when del is added the list ends with add followed
		// by del.
		genAddView();
		String me = appManager.getBareAddress();
		// The manager list is checked with the raw bare address, while the creator is compared
		// after jidToBareAddr.
		if (me.equals(WeUtils.jidToBareAddr(currentGroup.getCreator())) || currentGroup.getGroupManagerList().contains(me)) {
			genDelView();
		}
		super.notifyDataSetChanged();
	}

	private void genAddView() {

		// A placeholder is found by indexOf with a fresh item holding the same employee id. If one
		// is found, it is removed and the fresh one appended, keeping the placeholder at the end.
		GroupMember.Item item = new GroupMember.Item();
		item.setEmployeeId("add");
		int index = mData.indexOf(item);
		if (index >= 0) {
			mData.remove(index);
			mData.add(item);
		} else {
			mData.add(item);
		}

	}

	private void genDelView() {
		GroupMember.Item item = new GroupMember.Item();
		item.setEmployeeId("del");
		// Same move-to-end as genAddView; because it runs second, del ends up after add.
		int index = mData.indexOf(item);
		if (index >= 0) {
			mData.remove(index);
			mData.add(item);
		} else {
			mData.add(item);
		}

	}

}
