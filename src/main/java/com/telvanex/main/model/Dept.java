/*
 * Holds a department's id and name and carries them between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel move the two strings in the same order, and CREATOR
 * rebuilds instances through that constructor.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department chosen for the user's profile, passed as the Parcelable "modifyDept".
 */
public class Dept implements Parcelable {

    private String deptId;
    private String deptName;

    public Dept() {
    }

    public Dept(String deptId, String deptName) {
        this.deptId = deptId;
        this.deptName = deptName;
    }

    /**
     * The order is deptId, then deptName, matching writeToParcel. Swapping either side would swap
     * the two values in the rebuilt object.
     */
    protected Dept(Parcel in) {
        deptId = in.readString();
        deptName = in.readString();
    }

    public String getDeptId() {
        return deptId;
    }

    public String getDeptName() {
        return deptName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deptId);
        dest.writeString(deptName);
    }

    public static final Creator<Dept> CREATOR = new Creator<Dept>() {
        @Override
        public Dept createFromParcel(Parcel source) {
            return new Dept(source);
        }

        @Override
        public Dept[] newArray(int size) {
            return new Dept[size];
        }
    };
}
