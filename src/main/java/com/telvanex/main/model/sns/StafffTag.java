/*
 * Holds one tag attached to a user account, with its id, name, description and date all stored as
 * strings, so it can travel through a Parcel. writeToParcel and the Parcel constructor handle the
 * five fields in the same order, tagId first and tagDate last, and they must stay in step.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 标签
 *
 */
public class StafffTag implements Parcelable {
    /**
     * The Android runtime uses this factory to rebuild tags, each one coming from the Parcel
     * constructor.
     */
    public static final Creator<StafffTag> CREATOR = new Creator<StafffTag>() {
        
        @Override
        public StafffTag[] newArray(int size) {
            return new StafffTag[size];
        }
        
        @Override
        public StafffTag createFromParcel(Parcel source) {
            return new StafffTag(source);
        }
    };
    
    private String tagId;
    private String loginAccount;
    private String tagName;
    private String tagDesc;
    private String tagDate;
    
    public String getTagId() {
        return tagId;
    }
    
    public void setTagId(String tagId) {
        this.tagId = tagId;
    }
    
    public String getLoginAccount() {
        return loginAccount;
    }
    
    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
    
    public String getTagName() {
        return tagName;
    }
    
    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
    
    public String getTagDesc() {
        return tagDesc;
    }
    
    public void setTagDesc(String tagDesc) {
        this.tagDesc = tagDesc;
    }
    
    public String getTagDate() {
        return tagDate;
    }
    
    public void setTagDate(String tagDate) {
        this.tagDate = tagDate;
    }
    
    /**
     * Leaves all five fields null until the setters fill them.
     */
    public StafffTag() {
    }
    
    /**
     * Reads in the exact order that writeToParcel writes. A mismatch would put each string into
     * the wrong field.
     */
    public StafffTag(Parcel source) {
        tagId = source.readString();
        loginAccount = source.readString();
        tagName = source.readString();
        tagDesc = source.readString();
        tagDate = source.readString();
        
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tagId);
        dest.writeString(loginAccount);
        dest.writeString(tagName);
        dest.writeString(tagDesc);
        dest.writeString(tagDate);
    }
    
}
