/*
 * Builds IQ requests that add, delete, rename or query a friend group, and carries group items
 * through Android parcels. The operation type chooses both the child element name and which
 * group-name attributes are written. FriendGroupItem pairs a login name with a group name, and
 * FriendGroupItemCreator rebuilds it from parcels through CREATOR. Parcel reads mirror writes
 * field by field, after the IQ base fields.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class FriendGroupIQ extends IQ {

	public static final String NAMESPACE = "http://im.fafacn.com/namespace/employee";

	public enum OperType {
		add, query, delete, rename
	}

	public static class FriendGroupItem implements Parcelable {
		private String loginName;
		private String groupName;

		public FriendGroupItem() {
		}

		public FriendGroupItem(Parcel in) {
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
			} else if ((o == null) || !(o instanceof FriendGroupItem)) {
				return false;
			} else {
				FriendGroupItem fgi = (FriendGroupItem) o;
				return groupName.equals(fgi.getGroupName());
			}
		}

		public String getGroupName() {
			return groupName;
		}

		public String getLoginName() {
			return loginName;
		}

		public void readFromParcel(Parcel in) {
			loginName = in.readString();
			groupName = in.readString();
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public void setLoginName(String loginName) {
			this.loginName = loginName;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(loginName);
			dest.writeString(groupName);
		}

		/**
		 * Parcel.readList finds this through the class loader to rebuild each item in the order
		 * writeToParcel wrote its fields.
		 */
		public static final Parcelable.Creator<FriendGroupItem> CREATOR = new FriendGroupItemCreator();
	}

	private List<FriendGroupItem> items = new ArrayList<FriendGroupIQ.FriendGroupItem>();
	private OperType operType;
	private String groupName;
	private String groupNameOrg;

	public FriendGroupIQ() {
		super();
	}

	public void addItem(FriendGroupItem item) {
		items.add(item);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(groupName);
		parcel.writeString(groupNameOrg);
		// The enum is stored by name so readFromParcel can restore it with valueOf; null stays
		// null.
		parcel.writeString(operType == null ? null : operType.name());
		parcel.writeList(items);
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		groupName = parcel.readString();
		groupNameOrg = parcel.readString();
		String operTypeStr = parcel.readString();
		operType = operTypeStr == null ? null : OperType.valueOf(operTypeStr);
		// A fresh list replaces the current one, so items added before reading are dropped.
		items = new ArrayList<FriendGroupItem>();
		parcel.readList(items, FriendGroupItem.class.getClassLoader());
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		// Any type other than add, delete or rename, including query, maps to queryfriendgroup.
		String operTypeStr = OperType.add.equals(operType) ? "addfriendgroup"
				: (OperType.delete.equals(operType) ? "delfriendgroup"
						: (OperType.rename.equals(operType) ? "renamefriendgroup"
								: "queryfriendgroup"));
		buf.append("<").append(operTypeStr).append(" xmlns='").append(NAMESPACE).append("'");
		// Example: rename with groupNameOrg A and groupName B yields renamefriendgroup with
		// oldgroupname='A' groupname='B'; query writes only the namespace before the self-closing
		// end.
		switch (operType) {
		case add:
		case delete:
			buf.append(" groupname='").append(StringUtils.escapeForXML(groupName)).append("'");
			break;
		case rename:
			buf.append(" oldgroupname='").append(StringUtils.escapeForXML(groupNameOrg))
					.append("' groupname='").append(StringUtils.escapeForXML(groupName)).append("'");
			break;
		default:
			break;
		}
		buf.append("/>");
		return buf.toString();
	}

	public List<FriendGroupItem> getItems() {
		return items;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupNameOrg(String groupNameOrg) {
		this.groupNameOrg = groupNameOrg;
	}

	public void setOperType(OperType operType) {
		this.operType = operType;
	}
}
