/*
 * Describes one attachment and moves it across Android Parcels. The Parcel constructor reads the
 * seven strings in the order writeToParcel writes them, and CREATOR builds instances through that
 * constructor. ComparatorAttach sorts attachments by the text of their upload date.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * A file attached to a conversation or reply; filePath is the local file while it is being
 * uploaded.
 */
public class Attach implements Parcelable {

    private String attachId;
    private String convId;
    private String fileName;
    private String fileExt;
    private String filePath;
    private String upByStaff;
    private String upDate;

    public Attach() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A new field must go at the
     * same place in both methods, or every later field shifts into the wrong member.
     */
    protected Attach(Parcel in) {
        attachId = in.readString();
        convId = in.readString();
        fileName = in.readString();
        fileExt = in.readString();
        filePath = in.readString();
        upByStaff = in.readString();
        upDate = in.readString();
    }

    public String getAttachId() {
        return attachId;
    }

    public void setAttachId(String attachId) {
        this.attachId = attachId;
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileExt() {
        return fileExt;
    }

    public void setFileExt(String fileExt) {
        this.fileExt = fileExt;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getUpByStaff() {
        return upByStaff;
    }

    public void setUpByStaff(String upByStaff) {
        this.upByStaff = upByStaff;
    }

    public String getUpDate() {
        return upDate;
    }

    public void setUpDate(String upDate) {
        this.upDate = upDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachId);
        dest.writeString(convId);
        dest.writeString(fileName);
        dest.writeString(fileExt);
        dest.writeString(filePath);
        dest.writeString(upByStaff);
        dest.writeString(upDate);
    }

    public static final Creator<Attach> CREATOR = new Creator<Attach>() {
        @Override
        public Attach createFromParcel(Parcel source) {
            return new Attach(source);
        }

        @Override
        public Attach[] newArray(int size) {
            return new Attach[size];
        }
    };

    /**
     * Orders attachments by upload time, oldest first.
     */
    public static class ComparatorAttach implements Comparator<Attach> {
        @Override
        public int compare(Attach l, Attach r) {
            // A missing upload date counts as the empty string. Attachments without one therefore
            // sort before all dated ones instead of throwing a NullPointerException.
            String ld = l.getUpDate() == null ? "" : l.getUpDate();
            String rd = r.getUpDate() == null ? "" : r.getUpDate();
            // This is plain string order, which follows time order only when every date uses the
            // same fixed-width layout. For example, text laid out as year-month-day
            // hour:minute:second with zero padding compares field by field from the year down.
            return ld.compareTo(rd);
        }
    }
}
