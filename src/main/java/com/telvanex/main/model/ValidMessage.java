/*
 * Carries one validation message through Android Parcels. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them, and CREATOR hands each parcel to that
 * constructor. The send date crosses the parcel as epoch milliseconds, with -1 standing for no
 * date. Equality and hash code both depend only on the guid, so a ValidMessage(guid) built from an
 * id alone can find the full message in a set or list.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A validation message (for example a friend request) with its action buttons. Stored in
 * im_valid_message; flag 0 is unread, 1 read and 2 handled. Messages are equal when their guids
 * are.
 */
public class ValidMessage implements Parcelable {

    private String guid;
    private String from;
    private String title;
    private String content;
    private Date sendDate;
    private long flag;
    /**
     * Starts as an empty list so the Parcel constructor can fill it in place with readTypedList.
     * getVaildButtons returns null only if setVaildButtons was given null.
     */
    private List<ValidButton> vaildButtons = new ArrayList<ValidButton>();

    public ValidMessage() {
    }

    public ValidMessage(String guid) {
        this.guid = guid;
    }

    protected ValidMessage(Parcel in) {
        guid = in.readString();
        from = in.readString();
        title = in.readString();
        content = in.readString();
        long time = in.readLong();
        // A -1 from the parcel restores a null date, matching the marker writeToParcel writes.
        sendDate = time == -1 ? null : new Date(time);
        flag = in.readLong();
        // Fills the list created at the field declaration, keeping the button order that
        // writeTypedList wrote.
        in.readTypedList(vaildButtons, ValidButton.CREATOR);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public List<ValidButton> getVaildButtons() {
        return vaildButtons;
    }

    public void setVaildButtons(List<ValidButton> vaildButtons) {
        this.vaildButtons = vaildButtons;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ValidMessage)) {
            return false;
        }
        String other = ((ValidMessage) o).guid;
        // The comparison handles null: two messages whose guids are both null are equal, which
        // agrees with hashCode returning 0 for a null guid.
        return guid == null ? other == null : guid.equals(other);
    }

    @Override
    public int hashCode() {
        return guid == null ? 0 : guid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(from);
        dest.writeString(title);
        dest.writeString(content);
        // Writes -1 when there is no date so the reading constructor can restore null.
        dest.writeLong(sendDate == null ? -1 : sendDate.getTime());
        dest.writeLong(flag);
        dest.writeTypedList(vaildButtons);
    }

    public static final Creator<ValidMessage> CREATOR = new Creator<ValidMessage>() {
        @Override
        public ValidMessage createFromParcel(Parcel source) {
            return new ValidMessage(source);
        }

        @Override
        public ValidMessage[] newArray(int size) {
            return new ValidMessage[size];
        }
    };
}
