/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.packet;

import android.os.Parcel;
import android.os.Parcelable;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A presence stanza. The customised build also carries the user's signature (personal note),
 * sent as a signature child element.
 */
public class Presence extends Packet {
    private Type type = Type.available;
    private String status = null;
    private int priority = Integer.MIN_VALUE;
    private Mode mode = null;
    private String signature = null;

    public Presence() {
    }

    public Presence(Type type) {
        setType(type);
    }

    public Presence(Type type, String status, int priority, Mode mode) {
        setType(type);
        setStatus(status);
        setPriority(priority);
        setMode(mode);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null)
            throw new NullPointerException("Type cannot be null");
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        if (priority != Integer.MIN_VALUE && (priority < -128 || priority > 128))
            throw new IllegalArgumentException("Priority value " + priority + " is not valid. Valid range is -128 through 128.");
        this.priority = priority;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<presence");
        buf.append(attributesXML());
        if (type != Type.available)
            buf.append(" type=\"").append(type).append('"');
        buf.append('>');
        if (status != null)
            buf.append("<status>").append(StringUtils.escapeForXML(status)).append("</status>");
        if (priority != Integer.MIN_VALUE)
            buf.append("<priority>").append(priority).append("</priority>");
        if (mode != null && mode != Mode.available)
            buf.append("<show>").append(mode).append("</show>");
        if (signature != null)
            buf.append("<signature>").append(StringUtils.escapeForXML(signature)).append("</signature>");
        buf.append(getExtensionsXML());
        if (type == Type.error && getError() != null)
            buf.append(getError().toXML());
        return buf.append("</presence>").toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(type.name());
        out.writeString(status);
        out.writeInt(priority);
        out.writeString(mode == null ? null : mode.name());
        out.writeString(signature);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        type = Type.valueOf(in.readString());
        status = in.readString();
        priority = in.readInt();
        String m = in.readString();
        mode = m == null ? null : Mode.valueOf(m);
        signature = in.readString();
    }

    public static final Parcelable.Creator<Presence> CREATOR = new Parcelable.Creator<Presence>() {
        public Presence createFromParcel(Parcel in) {
            return (Presence) Packet.createFromParcel(in);
        }

        public Presence[] newArray(int size) {
            return new Presence[size];
        }
    };

    public enum Type {
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error
    }

    public enum Mode {
        chat, available, away, xa, dnd
    }
}
