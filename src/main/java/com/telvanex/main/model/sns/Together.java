/*
 * Represents an appointment within a conversation: a title, date, duration, place, description and
 * the list of participating staff. Participants can be added singly or in bulk. They are removed
 * by id through a probe TogetherStaff, which works because TogetherStaff compares by staffId. The
 * whole object is parcelled with the participant list between the string fields, in an order that
 * the Parcel constructor repeats.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 约
 *
 */
public class Together implements Parcelable {

	public static final Creator<Together> CREATOR = new Creator<Together>() {

		public Together[] newArray(int size) {
			return new Together[size];
		}

		public Together createFromParcel(Parcel source) {
			return new Together(source);
		}
	};

    /**
     * 主题
      */
	private String title;
    /**
     *预约日期时间
      */
	private String willDate;
    /**
     * 预约期限（天、周等）
     */
    private String willDur;
	/**
     * 预约地点
     */
    private String willAddr;

    /**
     * 约的描述
     */
    private String togetherDesc;

    /**
     * 每一次约参与的staff
     */
	private List<TogetherStaff> togetherStaffs = new CopyOnWriteArrayList<TogetherStaff>();

	/**
         * 约所在的聊天
      */
	private String convId;

	public String getConvId() {
		return convId;
	}

	public void setConvId(String convId) {
		this.convId = convId;
	}

	public Together() {
    }

    public Together(Parcel source) {
        title = source.readString();
        willDate = source.readString();
        willDur = source.readString();
        willAddr = source.readString();
        togetherDesc = source.readString();
        // Replaces the initial CopyOnWriteArrayList with whatever readArrayList returns: an
        // ArrayList, or null if null was written.
        togetherStaffs = source.readArrayList(TogetherStaff.class.getClassLoader());
        convId = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(willDate);
        dest.writeString(willDur);
        dest.writeString(willAddr);
        dest.writeString(togetherDesc);
        dest.writeList(togetherStaffs);
        dest.writeString(convId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWillDate() {
        return willDate;
    }

    public void setWillDate(String willDate) {
        this.willDate = willDate;
    }

    public String getWillDur() {
        return willDur;
    }

    public void setWillDur(String willDur) {
        this.willDur = willDur;
    }

    public String getWillAddr() {
        return willAddr;
    }

    public void setWillAddr(String willAddr) {
        this.willAddr = willAddr;
    }

    public String getTogetherDesc() {
        return togetherDesc;
    }

    public void setTogetherDesc(String togetherDesc) {
        this.togetherDesc = togetherDesc;
    }

    /**
     * Returns the live list rather than a copy, so changes made through it affect this object.
     */
    public List<TogetherStaff> getTogetherStaffs() {
        return togetherStaffs;
    }

    /**
     * Appends without checking whether the same staffId is already present.
     */
    public void addTogetherStaff(TogetherStaff ts) {
        togetherStaffs.add(ts);
    }

    public void addTogetherStaffs(List<TogetherStaff> ts) {
        togetherStaffs.addAll(ts);
    }
    
    /**
     * Builds a TogetherStaff that holds only the id and relies on TogetherStaff.equals, which
     * compares staffId alone. The stored participant is removed even though its name and convId
     * differ from the probe, and only the first match is removed.
     */
    public void removeTogetherStaff(String staffId) {
        TogetherStaff ts = new TogetherStaff(staffId);
        togetherStaffs.remove(ts);
    }

}
