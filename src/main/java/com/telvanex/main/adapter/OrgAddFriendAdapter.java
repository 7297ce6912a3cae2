/*
 * Lists departments and employees of an organization tree for picking contacts to add, and tracks
 * the picked nodes in checkedList. addAll sorts and filters incoming nodes, and changeChecked
 * updates the selection according to the mode string. convert styles each row: department rows by
 * whether they have employees, employee rows by online status, photo and checked state.
 * changeChecked does not refresh the list, so the caller must notify after it; clearAdapterdata
 * clears and refreshes in one step.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.common.StatusUtils;
import com.telvanex.core.model.WeContact;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.main.R;
import com.telvanex.main.adapter.im.OrgWidgetAdapter;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.fragment.OrgAddFriendWidget;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class OrgAddFriendAdapter extends OrgWidgetAdapter{

	private List<Node> checkedList = new ArrayList<>();
	private String mode;

	public OrgAddFriendAdapter(Context context, Map<String, Component> allComponents, String mode) {
		super(context, allComponents);
		this.mode = mode;
	}

	/**
	 * The mode string is parsed on every call. SINGLE always replaces the selection, so tapping
	 * the chosen node again keeps it chosen.
	 */
	public void changeChecked(Node node) {
		switch (OrgAddFriendWidget.Mode.parse(mode)) {
			case SINGLE:{
				checkedList.clear();
				checkedList.add(node);
				break;
			}
			case MULTIPLE:{
				if (checkedList.contains(node)) {
					checkedList.remove(node);
				} else {
					// Caps the selection at 10: once ten nodes are picked, further picks are
					// ignored without any message, while removals still work.
					if (checkedList.size() != 10) {
						checkedList.add(node);
					}
				}
				break;
			}
		}
	}


	public void clearAdapterdata(){
		checkedList.clear();
		notifyDataSetChanged();
	}

	@Override
	public void addAll(List<Node> nodes) {
		// Sorts the caller's list in place with the inherited comparator before filtering, so row
		// order follows that comparator.
		Collections.sort(nodes, comparator);
		for(int i = 0; i < nodes.size(); i++) {
			// Keeps departments and every employee except the signed-in user, who is matched by
			// bare address. Nodes of any other type are dropped, and nothing here notifies the
			// adapter.
			if(nodes.get(i).getNodeType().equals(Node.NodeType.dept)) {
				mData.add(nodes.get(i));
			}else if(nodes.get(i).getNodeType().equals(Node.NodeType.employee) && !nodes.get(i).getLoginName().equals(AppManager.getInstance(mContext).getBareAddress())){
					mData.add(nodes.get(i));
				}
		}
	}


	@Override
	protected void convert(int itemViewType, ViewHolderHelper helper, Node item, ViewGroup parent) {
		// View type 1 is a department row; every other type is drawn as an employee row.
		if (itemViewType == 1) {
			TextView name = (TextView) helper.getView(Utils.generateId("org_name"));
			View view = (View) helper.getView(Utils.generateId("org_icon"));
			name.setText(item.getNodeName());
			// A department with at least one employee is styled ACTIVE, and an empty one NORMAL.
			if(item.getEmployeeCount() > 0) {
				InflaterManager.getInstance(mContext).setCssClass(view, Component.State.ACTIVE);
				InflaterManager.getInstance(mContext).setCssClass(name, Component.State.ACTIVE);
			} else {
				InflaterManager.getInstance(mContext).setCssClass(view, Component.State.NORMAL);
				InflaterManager.getInstance(mContext).setCssClass(name, Component.State.NORMAL);
			}
		} else {
			WeContactsManager cm = WeContactsManager.getInstance(mContext);
			// A person counts as online if any contact with the same bare address has a status
			// type other than TYPE_OFFLINE. The full contact list is scanned on every bind.
			List<WeContact> list = cm.getAll();
			boolean isonline = false;
			for(WeContact weContact : list) {
				if(weContact.getBareAddr().equals(item.getLoginName()) && weContact.getStatusType() != StatusUtils.TYPE_OFFLINE) {
					isonline = true;
				}
			}
			TextView name = (TextView) helper.getView(Utils.generateId("name"));
			name.setText(item.getNodeName());
			if (isonline) {
				name.setTextColor(Color.rgb(53, 184, 221));
			} else {
				name.setTextColor(Color.rgb(208, 208, 208));
			}
			ImageView view = (ImageView) helper.getView(Utils.generateId("head_pic"));
			// The default head is set first so a recycled row does not show the previous person's
			// photo while the new one loads.
			view.setImageResource(R.drawable.default_person_head);
			UILHelper.displayStaffImage(item.getLoginName(), view, R.drawable.default_person_head, true);
			View checked = (View) helper.getView(Utils.generateId("checked_employee"));
			// Membership relies on Node equality, so the node passed to changeChecked must equal
			// the bound item for the mark to show.
			if (checkedList.contains(item)) {
				InflaterManager.getInstance(mContext).setCssClass(checked, Component.State.ACTIVE);
			} else {
				InflaterManager.getInstance(mContext).setCssClass(checked, Component.State.NORMAL);
			}
		}

	}
}
