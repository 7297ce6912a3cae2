/*
 * Holds an enterprise's profile as eighteen strings (identifiers, names, domains, levels, contact
 * details, circle and logo data) and moves it between Android components as a Parcelable. Each
 * field has a plain getter and setter with no checks. A Parcel stores only values, so
 * writeToParcel and the private Parcel constructor must keep the same field order. From outside
 * the class, that constructor is reached only through CREATOR.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EnterpriseInfo implements Parcelable {

    /**
     * Every field is a nullable string and nothing is parsed, so levels and ids keep whatever text
     * the setter received.
     */
    private String eno, enoMail, eName, domainName, enoLevel, vipLevel;
    private String eDomain, createStaff, sysManager, mStyle;
    private String eShortName, fax, circleId, addr, logoPath;
    private String telephone, circleName, ewww;

    /**
     * Leaves every field null; objects built this way are filled through the setters.
     */
    public EnterpriseInfo() {
    }

    public String getEno() {
        return eno;
    }

    public void setEno(String eno) {
        this.eno = eno;
    }

    public String getEnoMail() {
        return enoMail;
    }

    public void setEnoMail(String enoMail) {
        this.enoMail = enoMail;
    }

    public String geteName() {
        return eName;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getEnoLevel() {
        return enoLevel;
    }

    public void setEnoLevel(String enoLevel) {
        this.enoLevel = enoLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String geteDomain() {
        return eDomain;
    }

    public void seteDomain(String eDomain) {
        this.eDomain = eDomain;
    }

    public String getCreateStaff() {
        return createStaff;
    }

    public void setCreateStaff(String createStaff) {
        this.createStaff = createStaff;
    }

    public String getSysManager() {
        return sysManager;
    }

    public void setSysManager(String sysManager) {
        this.sysManager = sysManager;
    }

    public String getmStyle() {
        return mStyle;
    }

    public void setmStyle(String mStyle) {
        this.mStyle = mStyle;
    }

    public String geteShortName() {
        return eShortName;
    }

    public void seteShortName(String eShortName) {
        this.eShortName = eShortName;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    public String getEwww() {
        return ewww;
    }

    public void setEwww(String ewww) {
        this.ewww = ewww;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eno);
        dest.writeString(enoMail);
        dest.writeString(eName);
        dest.writeString(domainName);
        dest.writeString(enoLevel);
        dest.writeString(vipLevel);
        dest.writeString(eDomain);
        dest.writeString(createStaff);
        dest.writeString(sysManager);
        dest.writeString(mStyle);
        dest.writeString(eShortName);
        dest.writeString(fax);
        dest.writeString(circleId);
        dest.writeString(addr);
        dest.writeString(logoPath);
        dest.writeString(telephone);
        dest.writeString(circleName);
        dest.writeString(ewww);
    }

    /**
     * Parcelable requires this public static field. createFromParcel reaches the private
     * constructor, and newArray only allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<EnterpriseInfo> CREATOR = new Creator<EnterpriseInfo>() {


        @Override
        public EnterpriseInfo createFromParcel(Parcel source) {

            return new EnterpriseInfo(source);
        }

        @Override
        public EnterpriseInfo[] newArray(int size) {

            return new EnterpriseInfo[size];
        }

    };

    /**
     * Mirrors writeToParcel line for line: for example, the sixteenth string read is telephone
     * because telephone was the sixteenth written.
     */
    private EnterpriseInfo(Parcel in) {
        eno = in.readString();
        enoMail = in.readString();
        eName = in.readString();
        domainName = in.readString();
        enoLevel = in.readString();
        vipLevel = in.readString();
        eDomain = in.readString();
        createStaff = in.readString();
        sysManager = in.readString();
        mStyle = in.readString();
        eShortName = in.readString();
        fax = in.readString();
        circleId = in.readString();
        addr = in.readString();
        logoPath = in.readString();
        telephone = in.readString();
        circleName = in.readString();
        ewww = in.readString();
    }

}
