/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.packet;

import android.os.Parcel;

/** An info/query stanza. Subclasses give the child element through getChildElementXML. */
public abstract class IQ extends Packet {
    private Type type = Type.GET;

    public IQ() {
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.GET : type;
    }

    public abstract String getChildElementXML();

    public String toXML() {
        StringBuilder buf = new StringBuilder("<iq");
        buf.append(attributesXML());
        buf.append(" type=\"").append(type).append("\">");
        String child = getChildElementXML();
        if (child != null)
            buf.append(child);
        if (getError() != null)
            buf.append(getError().toXML());
        return buf.append("</iq>").toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(type.toString());
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        setType(Type.fromString(in.readString()));
    }

    /** The four IQ types of RFC 6120 8.2.3. */
    public static class Type {
        public static final Type GET = new Type("get");
        public static final Type SET = new Type("set");
        public static final Type RESULT = new Type("result");
        public static final Type ERROR = new Type("error");

        private final String value;

        private Type(String value) {
            this.value = value;
        }

        /** The type for an attribute value, or null when it is none of the four. */
        public static Type fromString(String type) {
            if (type == null)
                return null;
            type = type.toLowerCase();
            if (GET.value.equals(type))
                return GET;
            if (SET.value.equals(type))
                return SET;
            if (RESULT.value.equals(type))
                return RESULT;
            if (ERROR.value.equals(type))
                return ERROR;
            return null;
        }

        public String toString() {
            return value;
        }
    }
}
