/*
 * Holds the fields every conversation has: id, author, post date, type, content, four counters,
 * origin, the author's Staff object, likes and attachments. It moves through Android Parcels with
 * its own CREATOR. Conversation reuses both its Parcel constructor and writeToParcel, so these
 * fields always lead a Conversation's parcel. The two lists stay null until they are set, and
 * Conversation's add methods create them on demand.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The original conversation a copied ("05") conversation quotes. Its fields are the ones every
 * conversation has, so Conversation builds on it.
 */
public class ConversationCopy implements Parcelable {

    private String convId;
    private String createStaff;
    private String postDate;
    private String convTypeId;
    private String convContent;
    /**
     * These counters are stored values; nothing in this class recomputes them from the likes or
     * attachs lists.
     */
    private long copyNum;
    private long replyNum;
    private long attenNum;
    private long likeNum;
    private String comeFrom;
    private Staff createStaffObj;
    /**
     * Typed as ArrayList because Parcel.createTypedArrayList returns one and the setters take one.
     */
    private ArrayList<Like> likes;
    private ArrayList<Attach> attachs;

    public ConversationCopy() {
    }

    /**
     * Must match writeToParcel field by field. Conversation's constructor continues reading right
     * after the last list, so any change here also shifts every Conversation field.
     */
    protected ConversationCopy(Parcel in) {
        convId = in.readString();
        createStaff = in.readString();
        postDate = in.readString();
        convTypeId = in.readString();
        convContent = in.readString();
        copyNum = in.readLong();
        replyNum = in.readLong();
        attenNum = in.readLong();
        likeNum = in.readLong();
        comeFrom = in.readString();
        // Staff's class loader lets readParcelable find the class; an author written as null reads
        // back as null.
        createStaffObj = in.readParcelable(Staff.class.getClassLoader());
        likes = in.createTypedArrayList(Like.CREATOR);
        attachs = in.createTypedArrayList(Attach.CREATOR);
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getCreateStaff() {
        return createStaff;
    }

    public void setCreateStaff(String createStaff) {
        this.createStaff = createStaff;
    }

    public String getPostDate() {
        return postDate;
    }

    public void setPostDate(String postDate) {
        this.postDate = postDate;
    }

    public String getConvTypeId() {
        return convTypeId;
    }

    public void setConvTypeId(String convTypeId) {
        this.convTypeId = convTypeId;
    }

    public String getConvContent() {
        return convContent;
    }

    public void setConvContent(String convContent) {
        this.convContent = convContent;
    }

    public long getCopyNum() {
        return copyNum;
    }

    public void setCopyNum(long copyNum) {
        this.copyNum = copyNum;
    }

    public long getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(long replyNum) {
        this.replyNum = replyNum;
    }

    public long getAttenNum() {
        return attenNum;
    }

    public void setAttenNum(long attenNum) {
        this.attenNum = attenNum;
    }

    public long getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(long likeNum) {
        this.likeNum = likeNum;
    }

    public String getComeFrom() {
        return comeFrom;
    }

    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }

    public Staff getCreateStaffObj() {
        return createStaffObj;
    }

    public void setCreateStaffObj(Staff createStaffObj) {
        this.createStaffObj = createStaffObj;
    }

    public ArrayList<Like> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<Like> likes) {
        this.likes = likes;
    }

    public ArrayList<Attach> getAttachs() {
        return attachs;
    }

    public void setAttachs(ArrayList<Attach> attachs) {
        this.attachs = attachs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(convId);
        dest.writeString(createStaff);
        dest.writeString(postDate);
        dest.writeString(convTypeId);
        dest.writeString(convContent);
        dest.writeLong(copyNum);
        dest.writeLong(replyNum);
        dest.writeLong(attenNum);
        dest.writeLong(likeNum);
        dest.writeString(comeFrom);
        dest.writeParcelable(createStaffObj, flags);
        dest.writeTypedList(likes);
        // This is the last field written here, and Conversation appends its own fields right after
        // it.
        dest.writeTypedList(attachs);
    }

    public static final Creator<ConversationCopy> CREATOR = new Creator<ConversationCopy>() {
        @Override
        public ConversationCopy createFromParcel(Parcel source) {
            // Builds a plain ConversationCopy. A parcel written by a Conversation must be read
            // with Conversation.CREATOR, or its extra fields stay unread.
            return new ConversationCopy(source);
        }

        @Override
        public ConversationCopy[] newArray(int size) {
            return new ConversationCopy[size];
        }
    };
}
