/*
 * Pairs a group id with that group's message-setting flag, both plain strings, and passes them
 * between Android components as a Parcelable. Nothing here checks the flag's value.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 群消息设置
 */

public class GroupMsgSet implements Parcelable {
    private String groupId;
    private String groupMsgFlag;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupMsgFlag() {
        return groupMsgFlag;
    }

    public void setGroupMsgFlag(String groupMsgFlag) {
        this.groupMsgFlag = groupMsgFlag;
    }

    public GroupMsgSet() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads groupId then groupMsgFlag, the same order writeToParcel writes them. The constructor
     * is private, so objects are rebuilt from a Parcel only through CREATOR.
     */
    private GroupMsgSet(Parcel source) {
        groupId = source.readString();
        groupMsgFlag = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupMsgFlag);
    }

    public static final Creator<GroupMsgSet> CREATOR = new Creator<GroupMsgSet>() {
        @Override
        public GroupMsgSet createFromParcel(Parcel source) {
            return new GroupMsgSet(source);
        }

        @Override
        public GroupMsgSet[] newArray(int size) {
            return new GroupMsgSet[size];
        }
    };
}
