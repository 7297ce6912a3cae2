/*
 * Describes the file offered in a stream initiation, writes it as the file element with the auto
 * attribute and an optional range, and carries the same fields through an Android Parcel.
 * writeToParcel writes the fields in one fixed order and the Parcel constructor reads them back in
 * that order, so the two must change together.
 */
package com.telvanex.core.xmpp.extension.file;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.StreamInitiation.Range;

/**
 * The file of a stream initiation, with the app's "auto" attribute (the file of a chat message,
 * fetched without asking the user) and an optional range to fetch.
 */
public class File extends org.jivesoftware.smackx.packet.StreamInitiation.File implements Parcelable {
    private String auto;
    private Range range;

    public File(String name, long size) {
        super(name, size);
    }

    /**
     * Reads name, size, desc, the ranged flag and auto, then a flag that says whether an offset
     * and length follow. The range field is set directly, so ranged keeps the value that was
     * written.
     */
    public File(Parcel in) {
        super(in.readString(), in.readLong());
        setDesc(in.readString());
        setRanged(in.readInt() != 0);
        auto = in.readString();
        if (in.readInt() != 0) {
            range = new Range(in.readLong(), in.readLong());
        }
    }

    public String getAuto() {
        return auto;
    }

    public void setAuto(String auto) {
        this.auto = auto;
    }

    /**
     * Keeps the ranged flag in step with the range. A null range clears the flag, so toXML then
     * writes no range element at all.
     */
    public void setRange(Range range) {
        this.range = range;
        setRanged(range != null);
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<file xmlns=\"").append(getNamespace()).append('"');
        buf.append(" name=\"").append(StringUtils.escapeForXML(getName())).append('"');
        // A size of zero or less is left out. The provider gives zero when the attribute is
        // absent.
        if (getSize() > 0) {
            buf.append(" size=\"").append(getSize()).append('"');
        }
        if (auto != null) {
            buf.append(" auto=\"").append(StringUtils.escapeForXML(auto)).append('"');
        }
        buf.append('>');
        if (getDesc() != null) {
            buf.append("<desc>").append(StringUtils.escapeForXML(getDesc())).append("</desc>");
        }
        if (range != null) {
            buf.append(range.toXML());
        } else if (isRanged()) {
            buf.append("<range/>");
        }
        buf.append("</file>");
        return buf.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getName());
        dest.writeLong(getSize());
        dest.writeString(getDesc());
        dest.writeInt(isRanged() ? 1 : 0);
        dest.writeString(auto);
        dest.writeInt(range != null ? 1 : 0);
        if (range != null) {
            dest.writeLong(range.getOffset());
            dest.writeLong(range.getLength());
        }
    }

    public static final Parcelable.Creator<File> CREATOR = new FileParcelCreator();
}
