/*
 * Describes a user in the feed and is the record that Reply embeds as replyStaffObj. writeToParcel
 * and the Parcel constructor share one fixed field order. equality and hashing use only
 * loginAccount, so two Staff objects with the same account count as one user whatever their
 * nickname, photos or circle.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 朋友圈的用户
 *
 */
public class Staff implements Parcelable {
    /**
     * The Android runtime looks up this Parcelable factory by the name CREATOR. It rebuilds each
     * Staff through the Parcel constructor.
     */
    public static final Creator<Staff> CREATOR = new Creator<Staff>() {
        @Override
        public Staff[] newArray(int size) {
            return new Staff[size];
        }

        @Override
        public Staff createFromParcel(Parcel source) {
            return new Staff(source);
        }
    };

    /**
     * 当前用户关注的专题圈的ID
     */
    private String circleId;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    private String loginAccount;
    private String nickName;
    /**
     * 企业简称
     */
    private String eshortname;
    private String photoPathMiddle;
    private String photoPathSmall;
    private String photoPathBig;
    
    public Staff() {
    }
    
    public Staff(Parcel source) {
        loginAccount = source.readString();
        nickName = source.readString();
        eshortname = source.readString();
        photoPathMiddle = source.readString();
        photoPathSmall = source.readString();
        photoPathBig = source.readString();
        // circleId is the last value both read and written, even though it is declared first. Its
        // position in the stream is set by this order, not by the order of declaration.
        circleId = source.readString();
    }

    public String getLoginAccount() {
        return loginAccount;
    }
    
    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
    
    public String getNickName() {
        return nickName;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getEshortname() {
        return eshortname;
    }

    public void setEshortname(String eshortname) {
        this.eshortname = eshortname;
    }
    
    public String getPhotoPathMiddle() {
        return photoPathMiddle;
    }
    
    public void setPhotoPathMiddle(String photoPathMiddle) {
        this.photoPathMiddle = photoPathMiddle;
    }
    
    public String getPhotoPathSmall() {
        return photoPathSmall;
    }
    
    public void setPhotoPathSmall(String photoPathSmall) {
        this.photoPathSmall = photoPathSmall;
    }
    
    public String getPhotoPathBig() {
        return photoPathBig;
    }
    
    public void setPhotoPathBig(String photoPathBig) {
        this.photoPathBig = photoPathBig;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(loginAccount);
        dest.writeString(nickName);
        dest.writeString(eshortname);
        dest.writeString(photoPathMiddle);
        dest.writeString(photoPathSmall);
        dest.writeString(photoPathBig);
        dest.writeString(circleId);
    }
    
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && o instanceof Staff) {
            String account = ((Staff) o).getLoginAccount();
            // Two null accounts compare equal, and a null account never equals a non-null one. For
            // example, accounts "a" and "a" match even when the nicknames differ.
            return account == null ? loginAccount == null : account.equals(loginAccount);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null account hashes to 0, and otherwise the hash is that of the
        // account string, so equal staff always share a hash.
        return loginAccount == null ? 0 : loginAccount.hashCode();
    }
}
