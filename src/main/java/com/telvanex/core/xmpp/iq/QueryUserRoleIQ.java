/*
 * Sends an empty employee-role query and holds member and role pairs as a list of Item objects
 * that can cross process boundaries in a parcel. The request XML carries no item data; items are
 * added through addItem or setItems and travel only through the parcel, where
 * QueryUserRoleItemCreator rebuilds each Item.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class QueryUserRoleIQ extends IQ {

	public static final String NAMESPACE = "http://im.fafacn.com/namespace/employee";

	public static final String ELEMENT = "queryemployeerole";

	public static class Item implements Parcelable {

		private String memberId;

		private String roleId;

		public Item() {

		}

		public Item(Parcel in) {
			readFromParcel(in);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) {
				return true;
			}
			if ((o == null) || !(o instanceof Item)) {
				return false;
			}
			Item item = (Item) o;
			// Items are equal only when both memberId and roleId match.
			return memberId.equals(item.getMemberId()) && roleId.equals(item.getRoleId());
		}

		public String getMemberId() {
			return memberId;
		}

		public String getRoleId() {
			return roleId;
		}

		public void readFromParcel(Parcel in) {
			memberId = in.readString();
			roleId = in.readString();
		}

		public void setMemberId(String memberId) {
			this.memberId = memberId;
		}

		public void setRoleId(String roleId) {
			this.roleId = roleId;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(memberId);
			dest.writeString(roleId);
		}

		public static final Parcelable.Creator<Item> CREATOR = new QueryUserRoleItemCreator();
	}

	private List<Item> items = new ArrayList<QueryUserRoleIQ.Item>();

	public QueryUserRoleIQ() {
		super();
	}

	public void addItem(Item item) {
		items.add(item);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeList(items);
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		// Reading discards the current list and fills a new one in the order written.
		items = new ArrayList<QueryUserRoleIQ.Item>();
		parcel.readList(items, Item.class.getClassLoader());
	}

	@Override
	public String getChildElementXML() {
		StringBuilder sb = new StringBuilder();
		// Produces a self-closing element with only the namespace, quoted with double quotes.
		sb.append("<").append(ELEMENT).append(" ").append("xmlns=\"").append(NAMESPACE)
				.append("\" />");
		return sb.toString();
	}

	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		// Stores the given list by reference, so later changes to it show here.
		this.items = items;
	}

}
