/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.packet;

import android.os.Parcel;

import org.jivesoftware.smack.util.StringUtils;

/**
 * A message stanza. The customised build also carries the sender's nickname (XEP-0172 nick) and
 * the time the sender wrote it.
 */
public class Message extends Packet {
    public static final String NICK_NAMESPACE = "http://jabber.org/protocol/nick";
    public static final String SENDTIME_NAMESPACE = "http://im.fafacn.com/namespace/message";

    private Type type = Type.normal;
    private String body = null;
    private String nickName = null;
    private String sendTime = null;

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        if (type == null)
            throw new IllegalArgumentException("Type cannot be null.");
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Only a body, nick, sendtime, error and extensions are written here. The public Smack 3.x
     * Message also writes subject and thread child elements, which this stub has no fields for, so
     * a message built through it can never carry them.
     */
    public String toXML() {
        StringBuilder buf = new StringBuilder("<message");
        buf.append(attributesXML());
        if (type != Type.normal)
            buf.append(" type=\"").append(type).append('"');
        buf.append('>');
        if (body != null)
            buf.append("<body>").append(StringUtils.escapeForXML(body)).append("</body>");
        if (nickName != null)
            buf.append("<nick xmlns=\"").append(NICK_NAMESPACE).append("\">")
                    .append(StringUtils.escapeForXML(nickName)).append("</nick>");
        if (sendTime != null)
            buf.append("<sendtime xmlns=\"").append(SENDTIME_NAMESPACE).append("\">")
                    .append(StringUtils.escapeForXML(sendTime)).append("</sendtime>");
        if (type == Type.error && getError() != null)
            buf.append(getError().toXML());
        buf.append(getExtensionsXML());
        return buf.append("</message>").toString();
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(type.name());
        out.writeString(body);
        out.writeString(nickName);
        out.writeString(sendTime);
    }

    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        type = Type.valueOf(in.readString());
        body = in.readString();
        nickName = in.readString();
        sendTime = in.readString();
    }

    public enum Type {
        normal, chat, groupchat, headline, error;

        /** The type for an attribute value; absent or unknown values mean normal. */
        public static Type fromString(String name) {
            try {
                return name == null ? normal : Type.valueOf(name);
            } catch (IllegalArgumentException e) {
                return normal;
            }
        }
    }
}
