/*
 * Holds one like as four strings and carries it between Android components as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Equality and hash rest on likeStaff alone, so two
 * likes by the same staff with different conversation ids or dates count as one in a set or in
 * List.contains.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A "like" on a conversation or reply (convId holds the reply id for replies). Likes are equal
 * when they are by the same staff.
 */
public class Like implements Parcelable {

    private String convId;
    private String likeStaff;
    private String likeStaffNickname;
    private String likeDate;

    public Like() {
    }

    public Like(String likeStaff) {
        this.likeStaff = likeStaff;
    }

    /**
     * Reads convId, likeStaff, likeStaffNickname and likeDate in exactly the order writeToParcel
     * writes them; reordering either side would shift every value into the wrong field.
     */
    protected Like(Parcel in) {
        convId = in.readString();
        likeStaff = in.readString();
        likeStaffNickname = in.readString();
        likeDate = in.readString();
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getLikeStaff() {
        return likeStaff;
    }

    public void setLikeStaff(String likeStaff) {
        this.likeStaff = likeStaff;
    }

    public String getLikeStaffNickname() {
        return likeStaffNickname;
    }

    public void setLikeStaffNickname(String likeStaffNickname) {
        this.likeStaffNickname = likeStaffNickname;
    }

    public String getLikeDate() {
        return likeDate;
    }

    public void setLikeDate(String likeDate) {
        this.likeDate = likeDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Like)) {
            return false;
        }
        String other = ((Like) o).likeStaff;
        // Two likes whose likeStaff is null are equal; convId, nickname and date play no part in
        // the comparison.
        return likeStaff == null ? other == null : likeStaff.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: a null staff hashes to 0, so likes that are equal share a
        // hash.
        return likeStaff == null ? 0 : likeStaff.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(convId);
        dest.writeString(likeStaff);
        dest.writeString(likeStaffNickname);
        dest.writeString(likeDate);
    }

    public static final Creator<Like> CREATOR = new Creator<Like>() {
        @Override
        public Like createFromParcel(Parcel source) {
            return new Like(source);
        }

        @Override
        public Like[] newArray(int size) {
            return new Like[size];
        }
    };
}
