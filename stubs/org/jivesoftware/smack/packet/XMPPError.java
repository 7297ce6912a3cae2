/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.packet;

import android.os.Parcel;

import org.jivesoftware.smack.util.StringUtils;

/** A stanza error (RFC 6120 8.3): a defined condition, an error type, an optional text and legacy code. */
public class XMPPError {
    private final int code;
    private final String type;
    private final String condition;
    private final String message;

    public XMPPError(int code, String type, String condition, String message) {
        this.code = code;
        this.type = type;
        this.condition = condition;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    public String getCondition() {
        return condition;
    }

    public String getMessage() {
        return message;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<error");
        if (code != 0)
            buf.append(" code=\"").append(code).append('"');
        // A missing type is written as cancel in this stub, where Smack 3.x leaves the type
        // attribute out when none is set.
        buf.append(" type=\"").append(type != null ? type : "cancel").append("\">");
        if (condition != null)
            buf.append('<').append(condition).append(" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\"/>");
        if (message != null)
            buf.append("<text xml:lang=\"en\" xmlns=\"urn:ietf:params:xml:ns:xmpp-stanzas\">")
                    .append(StringUtils.escapeForXML(message)).append("</text>");
        return buf.append("</error>").toString();
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        if (condition != null)
            buf.append(condition);
        if (code != 0)
            buf.append('(').append(code).append(')');
        if (message != null)
            buf.append(' ').append(message);
        return buf.toString();
    }

    void writeTo(Parcel out) {
        out.writeInt(code);
        out.writeString(type);
        out.writeString(condition);
        out.writeString(message);
    }

    static XMPPError readFrom(Parcel in) {
        return new XMPPError(in.readInt(), in.readString(), in.readString(), in.readString());
    }
}
