package com.telvanex.main.model.immessage;

import com.telvanex.main.xmppex.ImMessage;

/**
 * One displayable part of a chat message (ImMessage): text, or a picture, voice, video, card,
 * map or share part in the subclasses.
 */
public class BaseMessage {

    private String guid;
    private String msgBareId;
    private String from;
    private String fromName;
    private long msgTime;
    private String self;
    private String flag;
    private String msgText;

    public BaseMessage(String guid) {
        this.guid = guid;
    }

    /**
     * Takes the conversation, sender, time, direction, flag and text of the message it is a part
     * of.
     */
    public BaseMessage(String guid, ImMessage imMessage) {
        this(guid, imMessage.getMsgBareId(), imMessage.getFrom(), imMessage.getFromName(), imMessage.getMsgTime(),
                imMessage.getSelf(), imMessage.getFlag());
        this.msgText = imMessage.getMsgText();
    }

    public BaseMessage(String guid, String msgBareId, String from, String fromName, long msgTime, String self, String flag) {
        this.guid = guid;
        this.msgBareId = msgBareId;
        this.from = from;
        this.fromName = fromName;
        this.msgTime = msgTime;
        this.self = self;
        this.flag = flag;
    }

    public String getGuid() {
        return guid;
    }

    public String getMsgBareId() {
        return msgBareId;
    }

    public void setMsgBareId(String msgBareId) {
        this.msgBareId = msgBareId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    /**
     * "1" marks a message this user sent.
     */
    public boolean isSelf() {
        return "1".equals(self);
    }
}
