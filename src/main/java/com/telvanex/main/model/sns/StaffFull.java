/*
 * Carries a user's complete profile as a Parcelable so it can be passed between Android
 * components: account, names, photos, department, contact details, counters, flags and circle.
 * writeToParcel writes the raw fields and the Parcel constructor reads them back in the same
 * order, 31 strings in all, so both lists must be edited together. Several getters do not return
 * the raw field. Some turn null or empty into "", and the three follow-count getters turn it into
 * "0" and cut off any decimal part. The parcel therefore keeps the stored text, while readers see
 * the normalized form.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvanex.main.common.WeUtils;

/**
 * 用户全面的资料
 */
public class StaffFull implements Parcelable {
    /**
     * A fixed account string exposed as a constant. This class itself never compares anything
     * against it.
     */
    public static final String BROADCAST_ACCOUNT = "admin@gb";
    
    private String loginAccount;
    private String nickName;
    private String photoPathMiddle;
    private String photoPathSmall;
    private String photoPathBig;
    private String deptId;
    private String deptName;
    /**
     * 工号
     */
    private String eno;
    /**
     * 中文名
     */
    private String ename;
    /**
     * 企业简称
     */
    private String eshortname;
    /**
     * 自我介绍
     */
    private String selfDesc;
    /**
     * 标签行业名称
     */
    private String duty;
    private String birthday;
    private String specialty;
    private String hobby;
    private String workPhone;
    /**
     * 手机号码
     */
    private String mobile;
    
    /**
     * All counters are kept as text. Only attenStaffNum, fansNum and publishNum are normalized by
     * their getters; totalPoint is returned as stored.
     */
    private String totalPoint;
    private String registerDate;
    private String activeDate;
    private String attenStaffNum;
    private String fansNum;
    private String publishNum;
    
    private String fafaJid;
    private String sexId;
    /**
     * 权限等级 0为普通用户
     */
    private String authLevel;
    /**
     * 0：新用户 未用过Wefafa号
     * 1:已用过Wefafa号
     */
    private String microUse;
    /**
     * 0：未绑定手机 1：已绑定手机
     */
    private String mobileIsBind;
    private String openId;

    /**
     * 所属圈
     */
    private String circleid;

    /**
     * 所属圈名字
     */
    private String circlename;

    public String getCircleid() {
        return circleid;
    }

    public void setCircleid(String circleid) {
        this.circleid = circleid;
    }

    public String getCirclename() {
        return circlename;
    }

    public void setCirclename(String circlename) {
        this.circlename = circlename;
    }

    /**
     * The no-arg constructor leaves every field null. Getters that have fallbacks still return ""
     * or "0" on such an object.
     */
    public StaffFull() {
    }
    
    /**
     * The read order mirrors writeToParcel field for field, and circleid and circlename come last
     * in both.
     */
    public StaffFull(Parcel source) {
        loginAccount = source.readString();
        nickName = source.readString();
        photoPathMiddle = source.readString();
        photoPathSmall = source.readString();
        photoPathBig = source.readString();
        deptId = source.readString();
        deptName = source.readString();
        eno = source.readString();
        ename = source.readString();
        eshortname = source.readString();
        selfDesc = source.readString();
        duty = source.readString();
        birthday = source.readString();
        specialty = source.readString();
        hobby = source.readString();
        workPhone = source.readString();
        mobile = source.readString();
        totalPoint = source.readString();
        registerDate = source.readString();
        activeDate = source.readString();
        attenStaffNum = source.readString();
        fansNum = source.readString();
        publishNum = source.readString();
        fafaJid = source.readString();
        sexId = source.readString();
        authLevel = source.readString();
        microUse = source.readString();
        mobileIsBind = source.readString();
        openId = source.readString();

        circleid = source.readString();
        circlename = source.readString();
    }
    
    /**
     * The runtime finds this factory by the name CREATOR. Its place in the class, after the
     * constructor, makes no difference.
     */
    public static final Creator<StaffFull> CREATOR = new Creator<StaffFull>() {
        
        @Override
        public StaffFull createFromParcel(Parcel source) {
            return new StaffFull(source);
        }
        
        @Override
        public StaffFull[] newArray(int size) {
            return new StaffFull[size];
        }
        
    };
    
    public String getOpenId() {
        return openId;
    }
    
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * The flag stays a string such as "0" or "1" and is returned without conversion, so callers
     * compare text, not booleans.
     */
    public String getMobileIsBind() {
        return mobileIsBind;
    }
    
    public void setMobileIsBind(String mobileIsBind) {
        this.mobileIsBind = mobileIsBind;
    }
    
    /**
     * Returned as the raw string, with no conversion of the "0" or "1" value described on the
     * field.
     */
    public String getMicroUse() {
        return microUse;
    }
    
    public void setMicroUse(String microUse) {
        this.microUse = microUse;
    }

    public String getSexId() {
        // Returns "" instead of null or an empty value, so callers can compare or display the
        // result without a null check.
        return WeUtils.isEmptyOrNull(sexId) ? "" : sexId;
    }
    
    public void setSexId(String sexId) {
        this.sexId = sexId;
    }
    
    public String getAuthLevel() {
        return authLevel;
    }
    
    public void setAuthLevel(String authLevel) {
        this.authLevel = authLevel;
    }
    
    public String getAttenStaffNum() {
        // Falls back to "0" when WeUtils.isEmptyOrNull reports the value empty or null. Otherwise
        // it keeps only the text before the first dot, so "12.0" gives "12" and "7" stays "7".
        return WeUtils.isEmptyOrNull(attenStaffNum) ? "0" : attenStaffNum.split("\\.")[0];
    }
    
    public void setAttenStaffNum(String attenStaffNum) {
        this.attenStaffNum = attenStaffNum;
    }
    
    public String getFansNum() {
        // Follows the same rule as getAttenStaffNum: null gives "0", and "340.0" gives "340".
        return WeUtils.isEmptyOrNull(fansNum) ? "0" : fansNum.split("\\.")[0];
    }
    
    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }
    
    public String getPublishNum() {
        // Applies the same normalization to the publish count. A value such as ".5" gives "",
        // because the text before the dot is empty.
        return WeUtils.isEmptyOrNull(publishNum) ? "0" : publishNum.split("\\.")[0];
    }
    
    public void setPublishNum(String publishNum) {
        this.publishNum = publishNum;
    }
    
    /**
     * Returned raw and may be null, unlike the nickname.
     */
    public String getLoginAccount() {
        return loginAccount;
    }
    
    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
    
    public String getNickName() {
        // A null or empty nickname reads as "", which keeps display code free of null checks.
        // setNickName still stores the raw value.
        return WeUtils.isEmptyOrNull(nickName) ? "" : nickName;
    }
    
    public void setNickName(String nickName) {
        this.nickName = nickName;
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
    
    public String getDeptId() {
        return deptId;
    }
    
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
    
    public String getDeptName() {
        // Uses the same empty-to-"" fallback as getNickName.
        return WeUtils.isEmptyOrNull(deptName) ? "" : deptName;
    }
    
    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }
    
    public String getEno() {
        return eno;
    }
    
    public void setEno(String eno) {
        this.eno = eno;
    }
    
    public String getEname() {
        return ename;
    }
    
    public void setEname(String ename) {
        this.ename = ename;
    }
    
    public String getEshortname() {
        return eshortname;
    }
    
    public void setEshortname(String eshortname) {
        this.eshortname = eshortname;
    }
    
    public String getSelfDesc() {
        // The self description falls back to "" when it is empty or null.
        return WeUtils.isEmptyOrNull(selfDesc) ? "" : selfDesc;
    }
    
    public void setSelfDesc(String selfDesc) {
        this.selfDesc = selfDesc;
    }
    
    public String getDuty() {
        // duty falls back to "" in the same way.
        return WeUtils.isEmptyOrNull(duty) ? "" : duty;
    }
    
    public void setDuty(String duty) {
        this.duty = duty;
    }
    
    public String getBirthday() {
        return birthday;
    }
    
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    
    public String getSpecialty() {
        return specialty;
    }
    
    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }
    
    public String getHobby() {
        return hobby;
    }
    
    public void setHobby(String hobby) {
        this.hobby = hobby;
    }
    
    public String getWorkPhone() {
        return workPhone;
    }
    
    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }
    
    public String getMobile() {
        // mobile also falls back to "". writeToParcel sends the raw value, which may be null.
        return WeUtils.isEmptyOrNull(mobile) ? "" : mobile;
    }
    
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
    
    public String getTotalPoint() {
        return totalPoint;
    }
    
    public void setTotalPoint(String totalPoint) {
        this.totalPoint = totalPoint;
    }
    
    public String getRegisterDate() {
        return registerDate;
    }
    
    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }
    
    public String getActiveDate() {
        return activeDate;
    }
    
    public void setActiveDate(String activeDate) {
        this.activeDate = activeDate;
    }
    
    public String getFafaJid() {
        return fafaJid;
    }
    
    public void setFafaJid(String fafaJid) {
        this.fafaJid = fafaJid;
    }
    
    /**
     * Returns 0 because none of the fields holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the stored fields, not the getter results. A null nickname or a count of "12.0"
        // therefore crosses the parcel unchanged and is normalized again when read through the
        // getters.
        dest.writeString(loginAccount);
        dest.writeString(nickName);
        dest.writeString(photoPathMiddle);
        dest.writeString(photoPathSmall);
        dest.writeString(photoPathBig);
        dest.writeString(deptId);
        dest.writeString(deptName);
        dest.writeString(eno);
        dest.writeString(ename);
        dest.writeString(eshortname);
        dest.writeString(selfDesc);
        dest.writeString(duty);
        dest.writeString(birthday);
        dest.writeString(specialty);
        dest.writeString(hobby);
        dest.writeString(workPhone);
        dest.writeString(mobile);
        dest.writeString(totalPoint);
        dest.writeString(registerDate);
        dest.writeString(activeDate);
        dest.writeString(attenStaffNum);
        dest.writeString(fansNum);
        dest.writeString(publishNum);
        dest.writeString(fafaJid);
        dest.writeString(sexId);
        dest.writeString(authLevel);
        dest.writeString(microUse);
        dest.writeString(mobileIsBind);
        dest.writeString(openId);

        // The two circle fields are appended after openId, and the Parcel constructor reads them
        // at the same position.
        dest.writeString(circleid);
        dest.writeString(circlename);
    }
    
}
