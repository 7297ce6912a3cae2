/*
 * Builds a vCard search IQ whose only content is an attrs string, and carries one VCardItem of
 * profile fields through parcels. The request XML is built from attrs alone; vcardItem is set and
 * read by callers and parceled after attrs. VCardItem writes and reads its nine strings in one
 * fixed order, and VCardItemCreator rebuilds it through CREATOR.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.IQ;

public class VCardIQ extends IQ {

	public static final String NAMESPACE = "vcard-temp";

	public static final String ELEMENT = "vCardSearch";

	public static class VCardItem implements Parcelable {
		private String nickname;
		private String xsex;
		private String bday;
		private String fn;
		private String orgname;
		private String photo;
		private String desc;
		private String photourl;
		private String orgunit;

		public VCardItem() {
		}

		public VCardItem(Parcel in) {
			readFromParcel(in);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public String getBday() {
			return bday;
		}

		public String getDesc() {
			return desc;
		}

		public String getFn() {
			return fn;
		}

		public String getNickname() {
			return nickname;
		}

		public String getOrgname() {
			return orgname;
		}

		public String getOrgunit() {
			return orgunit;
		}

		public String getPhoto() {
			return photo;
		}

		public String getPhotourl() {
			return photourl;
		}

		public String getXsex() {
			return xsex;
		}

		/**
		 * The order must match writeToParcel exactly, since a parcel holds no field names.
		 */
		public void readFromParcel(Parcel in) {
			nickname = in.readString();
			xsex = in.readString();
			bday = in.readString();
			fn = in.readString();
			orgname = in.readString();
			photo = in.readString();
			desc = in.readString();
			photourl = in.readString();
			orgunit = in.readString();
		}

		public void setBday(String bday) {
			this.bday = bday;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setFn(String fn) {
			this.fn = fn;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public void setOrgname(String orgname) {
			this.orgname = orgname;
		}

		public void setOrgunit(String orgunit) {
			this.orgunit = orgunit;
		}

		public void setPhoto(String photo) {
			this.photo = photo;
		}

		public void setPhotourl(String photourl) {
			this.photourl = photourl;
		}

		public void setXsex(String xsex) {
			this.xsex = xsex;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(nickname);
			dest.writeString(xsex);
			dest.writeString(bday);
			dest.writeString(fn);
			dest.writeString(orgname);
			dest.writeString(photo);
			dest.writeString(desc);
			dest.writeString(photourl);
			dest.writeString(orgunit);
		}

		/**
		 * Parcel.readParcelable looks this up to rebuild the item inside VCardIQ.readFromParcel.
		 */
		public static final Parcelable.Creator<VCardItem> CREATOR = new VCardItemCreator();
	}

	/**
	 * Defaults to empty, so a fresh IQ sends an empty attrs element.
	 */
	private String attrs = "";

	private VCardItem vcardItem;

	public VCardIQ() {
		super();
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buf = new StringBuffer();
		buf.append(String.format("<%s xmlns='%s'>", ELEMENT, NAMESPACE));
		// attrs is placed verbatim between the tags; e.g. the default yields an attrs element with
		// no content inside vCardSearch.
		buf.append(String.format("<attrs>%s</attrs>", attrs));
		buf.append(String.format("</%s>", ELEMENT));
		return buf.toString();
	}

	public VCardItem getVcardItem() {
		return vcardItem;
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		attrs = parcel.readString();
		// Read after attrs, matching writeToParcel; a null item written there comes back as null.
		vcardItem = parcel.readParcelable(VCardItem.class.getClassLoader());
	}

	public void setAttrs(String attrs) {
		this.attrs = attrs;
	}

	public void setVcardItem(VCardItem vcardItem) {
		this.vcardItem = vcardItem;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(attrs);
		// The item is written with flags 0 rather than the flags passed in.
		parcel.writeParcelable(vcardItem, 0);
	}

}
