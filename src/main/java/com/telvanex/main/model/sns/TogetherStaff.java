/*
 * Identifies one participant of an appointment by staffId, together with a display name and a
 * conversation id, and parcels those three strings in a fixed order. Equality and hashing depend
 * on staffId only, which lets Together find participants with a probe built from just an id.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 约的参与者
 *
 */
public class TogetherStaff implements Parcelable {

	public static final Creator<TogetherStaff> CREATOR = new Creator<TogetherStaff>() {

		public TogetherStaff[] newArray(int size) {
			return new TogetherStaff[size];
		}

		public TogetherStaff createFromParcel(Parcel source) {
			return new TogetherStaff(source);
		}
	};
	
	private String staffId;
    /**
     * 被@staff的name
     */
	private String staffName;
	/**
     * 对应一个群 chat
     */
	private String convId;

	public String getConvId() {
		return convId;
	}

	public void setConvId(String convId) {
		this.convId = convId;
	}

	public TogetherStaff() {
    }
	
	/**
	 * This id-only form is used as a lookup key, and its name and convId stay null.
	 */
	public TogetherStaff(String id) {
	    staffId = id;
    }

    public TogetherStaff(Parcel source) {
        staffId = source.readString();
        staffName = source.readString();
        convId = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(staffId);
        dest.writeString(staffName);
        dest.writeString(convId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getStaffId() {
        return staffId;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) {// 同一性直接为真
            return true;
        }
        if (o != null && o instanceof TogetherStaff) {
        	// Name and convId are ignored, so two entries with id "s1" are equal even when they
        	// belong to different conversations.
        	return this.staffId.equals(((TogetherStaff) o).getStaffId());
        } else {
            return false;
        }
	}

	@Override
	public int hashCode() {
		// Consistent with equals: a null id hashes to 0.
		return staffId == null ? 0 : staffId.hashCode();
	}

}
