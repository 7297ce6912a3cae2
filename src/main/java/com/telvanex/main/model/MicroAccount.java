/*
 * Models a followable public account as twenty-three string fields and an int fan count. It
 * travels between components as a Parcelable whose field order matches between reading and
 * writing. equals and hashCode use only id. getImJid derives the messaging address from bareid and
 * imResource. The nested comparator sorts accounts by the pinyin form of actName, ignoring case.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telvanex.core.common.PinYinConverterUtil;

import java.util.Comparator;

/**
 * A public (micro) account the user can follow and message. Rows of micro_account; the
 * JSON from /interface/microaccount/* uses the same names as the columns.
 */
public class MicroAccount implements Parcelable {

    /**
     * This is the sole identity field. Two accounts with the same id are equal, whatever their
     * other fields hold.
     */
    private String id;
    private String account;
    private String actName;
    private String bareid;
    private String imState;
    private String imResource;
    private String imPriority;
    private String actType;
    private String microUse;
    private String logoPath;
    private String logoPathBig;
    private String logoPathSmall;
    private String introduction;
    private String eno;
    private String pushLimit;
    private String concernApproval;
    private String level;
    /**
     * fansCount is the one int among the fields and is parcelled with readInt and writeInt at
     * position eighteen.
     */
    private int fansCount;
    private String windowTemplate;
    private String salutatory;
    private String sendStatus;
    private String ename;
    private String eshortName;
    private String isAtten;

    public MicroAccount() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Inserting or moving a field on one side
     * shifts every later value on the other.
     */
    protected MicroAccount(Parcel in) {
        id = in.readString();
        account = in.readString();
        actName = in.readString();
        bareid = in.readString();
        imState = in.readString();
        imResource = in.readString();
        imPriority = in.readString();
        actType = in.readString();
        microUse = in.readString();
        logoPath = in.readString();
        logoPathBig = in.readString();
        logoPathSmall = in.readString();
        introduction = in.readString();
        eno = in.readString();
        pushLimit = in.readString();
        concernApproval = in.readString();
        level = in.readString();
        // The eighteenth value is read as an int, matching the writeInt in the same slot of
        // writeToParcel.
        fansCount = in.readInt();
        windowTemplate = in.readString();
        salutatory = in.readString();
        sendStatus = in.readString();
        ename = in.readString();
        eshortName = in.readString();
        isAtten = in.readString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getActName() {
        return actName;
    }

    public void setActName(String actName) {
        this.actName = actName;
    }

    public String getBareid() {
        return bareid;
    }

    public void setBareid(String bareid) {
        this.bareid = bareid;
    }

    public String getImState() {
        return imState;
    }

    public void setImState(String imState) {
        this.imState = imState;
    }

    public String getImResource() {
        return imResource;
    }

    public void setImResource(String imResource) {
        this.imResource = imResource;
    }

    public String getImPriority() {
        return imPriority;
    }

    public void setImPriority(String imPriority) {
        this.imPriority = imPriority;
    }

    public String getActType() {
        return actType;
    }

    public void setActType(String actType) {
        this.actType = actType;
    }

    public String getMicroUse() {
        return microUse;
    }

    public void setMicroUse(String microUse) {
        this.microUse = microUse;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public void setLogoPath(String logoPath) {
        this.logoPath = logoPath;
    }

    public String getLogoPathBig() {
        return logoPathBig;
    }

    public void setLogoPathBig(String logoPathBig) {
        this.logoPathBig = logoPathBig;
    }

    public String getLogoPathSmall() {
        return logoPathSmall;
    }

    public void setLogoPathSmall(String logoPathSmall) {
        this.logoPathSmall = logoPathSmall;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getEno() {
        return eno;
    }

    public void setEno(String eno) {
        this.eno = eno;
    }

    public String getPushLimit() {
        return pushLimit;
    }

    public void setPushLimit(String pushLimit) {
        this.pushLimit = pushLimit;
    }

    public String getConcernApproval() {
        return concernApproval;
    }

    public void setConcernApproval(String concernApproval) {
        this.concernApproval = concernApproval;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public String getWindowTemplate() {
        return windowTemplate;
    }

    public void setWindowTemplate(String windowTemplate) {
        this.windowTemplate = windowTemplate;
    }

    public String getSalutatory() {
        return salutatory;
    }

    public void setSalutatory(String salutatory) {
        this.salutatory = salutatory;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getEshortName() {
        return eshortName;
    }

    public void setEshortName(String eshortName) {
        this.eshortName = eshortName;
    }

    public String getIsAtten() {
        return isAtten;
    }

    public void setIsAtten(String isAtten) {
        this.isAtten = isAtten;
    }

    @Override
    public boolean equals(Object o) {
        // An object is equal to itself without a field comparison.
        if (this == o) {
            return true;
        }
        // A null or an object of another class is never equal.
        if (!(o instanceof MicroAccount)) {
            return false;
        }
        String other = ((MicroAccount) o).id;
        // Both ids null counts as equal, and otherwise String.equals decides.
        return id == null ? other == null : id.equals(other);
    }

    @Override
    public int hashCode() {
        // The hash uses the same id as equals, giving 0 when id is null, so equal accounts land in
        // the same hash bucket.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(account);
        dest.writeString(actName);
        dest.writeString(bareid);
        dest.writeString(imState);
        dest.writeString(imResource);
        dest.writeString(imPriority);
        dest.writeString(actType);
        dest.writeString(microUse);
        dest.writeString(logoPath);
        dest.writeString(logoPathBig);
        dest.writeString(logoPathSmall);
        dest.writeString(introduction);
        dest.writeString(eno);
        dest.writeString(pushLimit);
        dest.writeString(concernApproval);
        dest.writeString(level);
        // fansCount is written with writeInt between level and windowTemplate, the same slot the
        // Parcel constructor reads it from.
        dest.writeInt(fansCount);
        dest.writeString(windowTemplate);
        dest.writeString(salutatory);
        dest.writeString(sendStatus);
        dest.writeString(ename);
        dest.writeString(eshortName);
        dest.writeString(isAtten);
    }

    /**
     * CREATOR builds each account through the Parcel constructor, which is how readParcelable and
     * intent extras recreate it.
     */
    public static final Creator<MicroAccount> CREATOR = new Creator<MicroAccount>() {
        @Override
        public MicroAccount createFromParcel(Parcel source) {
            return new MicroAccount(source);
        }

        @Override
        public MicroAccount[] newArray(int size) {
            return new MicroAccount[size];
        }
    };

    /**
     * The address IM messages to this account go to: the bare id with its IM resource when one is
     * known, else the bare id alone.
     */
    public String getImJid() {
        // TextUtils.isEmpty treats null and the empty string alike, so either returns bareid
        // unchanged.
        if (TextUtils.isEmpty(imResource)) {
            return bareid;
        }
        // With bareid "x" and imResource "y", the result is "x/y".
        return bareid + "/" + imResource;
    }

    /**
     * Orders accounts by the pinyin of their names, ignoring case.
     */
    public static class ComparatorMicroAccount implements Comparator<MicroAccount> {
        @Override
        public int compare(MicroAccount l, MicroAccount r) {
            // A null actName becomes the empty string without calling the converter, so accounts
            // without a name sort before every named one.
            String ln = l.getActName() == null ? "" : PinYinConverterUtil.getPin(l.getActName(), true);
            String rn = r.getActName() == null ? "" : PinYinConverterUtil.getPin(r.getActName(), true);
            // The comparison works on the converted pinyin strings, not on the raw names, and
            // ignores letter case.
            return ln.compareToIgnoreCase(rn);
        }
    }
}
