/*
 * Extends the Staff profile with a messaging jid, an attention value, a department name and an
 * in-group flag. An object can be built from a server JSON object through jsonToFriendInfo or
 * rebuilt from a Parcel. Two friends compare equal by login account, or by jid when the account is
 * empty.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.sns.Staff;

import org.json.JSONObject;

public class FriendInfo extends Staff {
    private String jid, attention, deptName;
    private boolean isIngroup;

    public FriendInfo() {

    }

    public FriendInfo(String fafaJid) {
        this.setJid(fafaJid);
    }

    /**
     * Staff's fields are read first, then the three strings in the order writeToParcel adds them.
     * isIngroup is not in the Parcel, so a rebuilt object has it false.
     */
    public FriendInfo(Parcel source) {
        super(source);
        jid = source.readString();
        attention = source.readString();
        deptName = source.readString();
    }

    public static final Parcelable.Creator<FriendInfo> CREATOR = new Parcelable.Creator<FriendInfo>() {
        @Override
        public FriendInfo createFromParcel(Parcel source) {
            return new FriendInfo(source);
        }

        @Override
        public FriendInfo[] newArray(int size) {
            return new FriendInfo[size];
        }
    };

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getAttention() {
        return attention;
    }

    public void setAttention(String attention) {
        this.attention = attention;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(jid);
        dest.writeString(attention);
        dest.writeString(deptName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || !(o instanceof FriendInfo)) {
            return false;
        }
        if (!WeUtils.isEmptyOrNull(this.getLoginAccount()))
            return this.getLoginAccount().equals(((FriendInfo) o).getLoginAccount());
        else if (!WeUtils.isEmptyOrNull(this.getJid()))
            return this.getJid().equals(((FriendInfo) o).getJid());
        else
            return false;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    /**
     * optString gives an empty string for a missing key, so absent fields become "" rather than
     * null. ingroup becomes true only for the exact text "1"; a missing key defaults to "0" and
     * gives false.
     */
    public static FriendInfo jsonToFriendInfo(JSONObject obj) {
        FriendInfo staff = new FriendInfo();
        staff.setLoginAccount(obj.optString("login_account"));
        staff.setNickName(obj.optString("nick_name"));
        staff.setEshortname(obj.optString("eshortname"));
        staff.setDeptName(obj.optString("deptname"));
        staff.setPhotoPathMiddle(obj.optString("photo_path"));
        staff.setPhotoPathBig(obj.optString("photo_path_big"));
        staff.setPhotoPathSmall(obj.optString("photo_path_small"));
        staff.setJid(obj.optString("jid"));
        staff.setAttention(obj.optString("attention"));
        staff.setIngroup(("1".equals(obj.optString("ingroup", "0"))));
        return staff;
    }

    public boolean isIngroup() {
        return isIngroup;
    }

    public void setIngroup(boolean isIngroup) {
        this.isIngroup = isIngroup;
    }
}
