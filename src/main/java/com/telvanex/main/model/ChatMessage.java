/*
 * Carries one chat message between Android components as a Parcelable: sender, receiver, group,
 * raw and display text, a read/send status flag, a guid and a timestamp. A Parcel holds values
 * without names, so writeToParcel and the Parcel constructor must list the fields in the same
 * order. CREATOR calls that constructor when the system rebuilds the object. Messages are equal
 * when their guid matches, and ComparatorChatMessage orders them by time.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;
import java.util.Date;

public class ChatMessage implements Parcelable {
    private String userId; // 客户端使用户标识
    private String chatBare;
    private String from;
    private String fromName;
    private String to;
    private String groupId;
    private String msgText;
    private String disMsgText; // 界面显示的文字
    private Date msgDate;
    private String selfSend; // 是否自己发送
    private String guid;

    // 阅读状态 0:已读 1:未读 2:离线消息 3:后台消息 4:正在发送 5:发送失败
    public static final String TYPE_READ = "0";// 已阅读
    public static final String TYPE_UNREAD = "1";// 未阅读
    public static final String TYPE_OFFLINE = "2";// 离线
    public static final String TYPE_BACKGROUND = "3";// 后台消息
    public static final String TYPE_SENDING = "4"; // 正在发送
    public static final String TYPE_SENDFAILURE = "5"; // 发送失败

    /**
     * Holds one of the TYPE_ codes above as a string; nothing here checks that the value is one of
     * them.
     */
    private String flag;
    private String extend;


    /**
     * Sorts oldest first by epoch milliseconds: dates at 1000 and 2000 give -1, and equal times
     * give 0. Both messages need a non-null msgDate.
     */
    public static class ComparatorChatMessage implements
            Comparator<ChatMessage> {
        public int compare(ChatMessage object1, ChatMessage object2) {
            long thisValue = object1.getMsgDate().getTime();
            long thatValue = object2.getMsgDate().getTime();
            return (thisValue < thatValue ? -1 : (thisValue == thatValue ? 0
                    : 1));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(chatBare);
        dest.writeString(from);
        dest.writeString(fromName);
        dest.writeString(to);
        dest.writeString(groupId);
        dest.writeString(msgText);
        dest.writeString(disMsgText);
        dest.writeString(flag);
        dest.writeString(extend);
        dest.writeString(guid);
        dest.writeString(selfSend);
        dest.writeLong(msgDate.getTime());
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel wrote. The long is turned back into a new Date, so
     * the time is kept but the Date instance is not.
     */
    public ChatMessage(Parcel source) {
        userId = source.readString();
        chatBare = source.readString();
        from = source.readString();
        fromName = source.readString();
        to = source.readString();
        groupId = source.readString();
        msgText = source.readString();
        disMsgText = source.readString();
        flag = source.readString();
        extend = source.readString();
        guid = source.readString();
        selfSend = source.readString();
        msgDate = new Date(source.readLong());
    }

    public ChatMessage() {

    }

    /**
     * Parcelable requires this field to rebuild messages, and arrays of them, from a Parcel.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }

        @Override
        public ChatMessage createFromParcel(Parcel source) {
            return new ChatMessage(source);
        }
    };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFromName() {
        return fromName;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public void setSelfSend(String self) {
        selfSend = self;
    }

    public String getSelfSend() {
        return selfSend;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public String getDisMsgText() {
        return disMsgText;
    }

    public void setDisMsgText(String disMsgText) {
        this.disMsgText = disMsgText;
    }

    public Date getMsgDate() {
        return msgDate;
    }

    /**
     * A null date is replaced by the current time, so a message set through here has a timestamp
     * for sorting and parceling.
     */
    public void setMsgDate(Date msgDate) {
        if (msgDate == null)
            this.msgDate = new Date();
        else
            this.msgDate = msgDate;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getChatBare() {
        return chatBare;
    }

    public void setChatBare(String chatBare) {
        this.chatBare = chatBare;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || !(o instanceof ChatMessage)) {
            return false;
        }
        return this.guid.equals(((ChatMessage)o).getGuid());
    }
}
