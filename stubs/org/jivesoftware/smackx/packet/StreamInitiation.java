/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smackx.packet;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * A stream initiation offer or answer (XEP-0095) with the file-transfer profile (XEP-0096): the
 * session id, the file and the feature negotiation form (XEP-0020).
 */
public class StreamInitiation extends IQ {
    private String id;
    private String mimeType;
    private File file;
    protected Feature featureNegotiation;

    public void setSesssionID(String id) {
        this.id = id;
    }

    public String getSessionID() {
        return id;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void setFeatureNegotiationForm(DataForm form) {
        this.featureNegotiation = new Feature(form);
    }

    /** The negotiation form; fails with NullPointerException when the packet has none. */
    public DataForm getFeatureNegotiationForm() {
        return featureNegotiation.getData();
    }

    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder("<si xmlns=\"http://jabber.org/protocol/si\"");
        if (getType() != IQ.Type.RESULT) {
            if (id != null)
                buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append('"');
            if (mimeType != null)
                buf.append(" mime-type=\"").append(StringUtils.escapeForXML(mimeType)).append('"');
            buf.append(" profile=\"http://jabber.org/protocol/si/profile/file-transfer\"");
        }
        buf.append('>');
        if (file != null)
            buf.append(file.toXML());
        if (featureNegotiation != null)
            buf.append(featureNegotiation.toXML());
        return buf.append("</si>").toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(id);
        out.writeString(mimeType);
        out.writeParcelable(file instanceof Parcelable ? (Parcelable) file : null, flags);
        out.writeInt(featureNegotiation != null ? 1 : 0);
        if (featureNegotiation != null)
            featureNegotiation.getData().writeToParcel(out);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        id = in.readString();
        mimeType = in.readString();
        file = (File) in.readParcelable(StreamInitiation.class.getClassLoader());
        featureNegotiation = in.readInt() != 0 ? new Feature(DataForm.readFromParcel(in)) : null;
    }

    /** The file offered or asked for (XEP-0096). */
    public static class File implements PacketExtension {
        private final String name;
        private final long size;
        private String desc;
        private boolean isRanged;

        public File(String name, long size) {
            if (name == null)
                throw new NullPointerException("name cannot be null");
            this.name = name;
            this.size = size;
        }

        public String getName() {
            return name;
        }

        public long getSize() {
            return size;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public void setRanged(boolean isRanged) {
            this.isRanged = isRanged;
        }

        public boolean isRanged() {
            return isRanged;
        }

        public String getElementName() {
            return "file";
        }

        public String getNamespace() {
            return "http://jabber.org/protocol/si/profile/file-transfer";
        }

        /** The file element with its description and, when ranged, an empty range. */
        public String toXML() {
            StringBuilder buf = new StringBuilder("<file xmlns=\"").append(getNamespace()).append('"');
            buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append('"');
            if (size > 0)
                buf.append(" size=\"").append(size).append('"');
            buf.append('>');
            if (desc != null)
                buf.append("<desc>").append(StringUtils.escapeForXML(desc)).append("</desc>");
            if (isRanged)
                buf.append("<range/>");
            return buf.append("</file>").toString();
        }
    }

    /** The part of a file to send (XEP-0096 range): an offset and a length, both optional. */
    public static class Range {
        private final long offset;
        private final long length;

        public Range() {
            this(-1, -1);
        }

        public Range(long offset, long length) {
            this.offset = offset;
            this.length = length;
        }

        public long getOffset() {
            return offset;
        }

        public long getLength() {
            return length;
        }

        public String toXML() {
            StringBuilder buf = new StringBuilder("<range");
            if (offset >= 0)
                buf.append(" offset=\"").append(offset).append('"');
            if (length >= 0)
                buf.append(" length=\"").append(length).append('"');
            return buf.append("/>").toString();
        }
    }

    /** The feature negotiation element that wraps the form. */
    public static class Feature implements PacketExtension {
        private final DataForm data;

        public Feature(DataForm data) {
            this.data = data;
        }

        public DataForm getData() {
            return data;
        }

        public String getElementName() {
            return "feature";
        }

        public String getNamespace() {
            return "http://jabber.org/protocol/feature-neg";
        }

        public String toXML() {
            return "<feature xmlns=\"http://jabber.org/protocol/feature-neg\">" + data.toXML() + "</feature>";
        }
    }
}
