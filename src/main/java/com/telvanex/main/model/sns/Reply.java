/*
 * Holds one comment on a post as a plain data object that Android can pass between components
 * through a Parcel. The Parcel constructor reads the fields back in exactly the order
 * writeToParcel writes them, so adding, removing or reordering a field means changing both methods
 * together. The nested Staff, Like and Attach values are restored through their own class loaders.
 * equals and hashCode look only at replyId, so a reply can be found in lists and sets by its id.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 *
 */
public class Reply implements Parcelable {
    
    /**
     * The Android runtime uses this factory to rebuild replies from a Parcel. createFromParcel
     * hands the work to the Parcel constructor, and newArray only allocates an empty array of the
     * given size.
     */
    public static final Creator<Reply> CREATOR = new Creator<Reply>() {
        
        public Reply[] newArray(int size) {
            return new Reply[size];
        }
        
        public Reply createFromParcel(Parcel source) {
            return new Reply(source);
        }
    };
    
    private String replyId;
    /**
     * 评论人的loginName
     */
    private String replyStaff;
    /**
     * 评论人信息
     */
    private Staff replyStaffObj;
    /**
     * 评论时间
     */
    private String replyDate;
    /**
     * 评论内容
     */
    private String replyContent;
    /**
     * 被回复到的对象的ID
     */
    private String replyTo;
    /**
     * 被回复到的对象的名字
     */
    private String replyToNickname;
    /**
     * A stored count that is parcelled on its own and is not derived from the likes list. setLikes
     * and addLikes leave it unchanged.
     */
    private long likeNum;
    
    /**
     * Both lists may be null until a setter or an add method assigns them. They also stay null
     * after unparcelling when null was written.
     */
    private ArrayList<Like> likes;
    private ArrayList<Attach> attachs;
    private String convId;
    /**
     * 用于区分单聊和群聊 （空为群聊
     */
    private String comeFrom;

    public String getConvId() {
        return convId;
    }
    
    public void setConvId(String convId) {
        this.convId = convId;
    }
    
    public Reply() {
    }

    /**
     * Builds a reply that carries only an id, which is enough for equals and hashCode because they
     * look at nothing else.
     */
    public Reply(String replyId){
    	this.replyId = replyId;
    }
    
    public Reply(Parcel source) {
        replyId = source.readString();
        replyStaff = source.readString();
        replyStaffObj = source.readParcelable(Staff.class.getClassLoader());
        replyDate = source.readString();
        replyContent = source.readString();
        replyTo = source.readString();
        replyToNickname = source.readString();
        likeNum = source.readLong();
        comeFrom = source.readString();
        // likes is read after comeFrom and before convId, which matches the write order. A read
        // out of step would shift every later value into the wrong field.
        likes = source.readArrayList(Like.class.getClassLoader());
        convId = source.readString();
        attachs = source.readArrayList(Attach.class.getClassLoader());
    }
    
    public String getReplyId() {
        return replyId;
    }
    
    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }
    
    public String getReplyStaff() {
        return replyStaff;
    }
    
    public void setReplyStaff(String replyStaff) {
        this.replyStaff = replyStaff;
    }
    
    public Staff getReplyStaffObj() {
        return replyStaffObj;
    }
    
    public void setReplyStaffObj(Staff replyStaffObj) {
        this.replyStaffObj = replyStaffObj;
    }
    
    public String getReplyDate() {
        return replyDate;
    }
    
    public void setReplyDate(String replyDate) {
        this.replyDate = replyDate;
    }
    
    public String getReplyContent() {
        return replyContent;
    }
    
    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }
    
    public String getReplyTo() {
        return replyTo;
    }
    
    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }
    
    public String getReplyToNickname() {
        return replyToNickname;
    }
    
    public void setReplyToNickname(String replyToNickname) {
        this.replyToNickname = replyToNickname;
    }
    
    public ArrayList<Like> getLikes() {
        return likes;
    }
    
    public void setLikes(ArrayList<Like> likes) {
        this.likes = likes;
    }
    
    /**
     * Creates the list on first use, then appends every element of lks without checking for
     * duplicates. lks must not be null, because addAll needs a collection to iterate.
     */
    public void addLikes(List<Like> lks) {
        if (likes == null) {
            likes = new ArrayList<Like>();
        }
        this.likes.addAll(lks);
    }
    
    public long getLikeNum() {
        return likeNum;
    }
    
    public void setLikeNum(long likeNum) {
        this.likeNum = likeNum;
    }
    
    public ArrayList<Attach> getAttachs() {
        return attachs;
    }

    public void setAttachs(ArrayList<Attach> attachs) {
        this.attachs = attachs;
    }
    
    /**
     * Uses the same lazy creation and unchecked append as addLikes, for attachments.
     */
    public void addAttachs(List<Attach> ats) {
        if (attachs == null) {
            attachs = new ArrayList<Attach>();
        }
        this.attachs.addAll(ats);
    }
    
    public String getComeFrom() {
        return comeFrom;
    }
    
    public void setComeFrom(String comeFrom) {
        this.comeFrom = comeFrom;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(replyId);
        dest.writeString(replyStaff);
        dest.writeParcelable(replyStaffObj, 1);
        dest.writeString(replyDate);
        dest.writeString(replyContent);
        dest.writeString(replyTo);
        dest.writeString(replyToNickname);
        dest.writeLong(likeNum);
        dest.writeString(comeFrom);
        dest.writeList(likes);
        dest.writeString(convId);
        dest.writeList(attachs);
    }
    
    /**
     * Two replies are equal when their replyId values match; author, content, likes and
     * attachments are ignored. A reply without a replyId equals only itself. Anything that is
     * not a Reply falls back to Object's identity comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof Reply) {
            String otherId = ((Reply) o).getReplyId();
            return otherId != null ? otherId.equals(replyId) : o == this;
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // The hash comes only from replyId so that it agrees with equals. Every reply without an
        // id hashes to 0.
        return replyId == null ? 0 : replyId.hashCode();
    }
}
