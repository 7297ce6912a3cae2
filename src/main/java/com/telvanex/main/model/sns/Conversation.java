package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A conversation (trend) of a work circle with its likes, attachments, replies and the parts
 * of its type: together ("02"), vote ("03") or the quoted original ("05"). Rows of we_conv;
 * conversations are equal when their ids are.
 */
public class Conversation implements Parcelable {

    private String convId;
    private String createStaff;
    private String postDate;
    private String convTypeId;
    private String convContent;
    private long copyNum;
    private long replyNum;
    private long attenNum;
    private long likeNum;
    private String comeFrom;
    private String iscollect;
    private String postToGroup;
    private String isDraft;
    private String convRootId;
    private String circleId;
    private Staff createStaffObj;
    private ArrayList<Like> likes;
    private ArrayList<Attach> attachs;
    private List<Reply> replys;
    private Together together;
    private Vote vote;
    private ConversationCopy convCopy;

    public Conversation() {
    }

    public Conversation(String convId) {
        this.convId = convId;
    }

    protected Conversation(Parcel in) {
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
        iscollect = in.readString();
        postToGroup = in.readString();
        isDraft = in.readString();
        convRootId = in.readString();
        circleId = in.readString();
        createStaffObj = in.readParcelable(Staff.class.getClassLoader());
        likes = in.createTypedArrayList(Like.CREATOR);
        attachs = in.createTypedArrayList(Attach.CREATOR);
        replys = in.createTypedArrayList(Reply.CREATOR);
        together = in.readParcelable(Together.class.getClassLoader());
        vote = in.readParcelable(Vote.class.getClassLoader());
        convCopy = in.readParcelable(ConversationCopy.class.getClassLoader());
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

    public String getIscollect() {
        return iscollect;
    }

    public void setIscollect(String iscollect) {
        this.iscollect = iscollect;
    }

    public String getPostToGroup() {
        return postToGroup;
    }

    public void setPostToGroup(String postToGroup) {
        this.postToGroup = postToGroup;
    }

    public String getIsDraft() {
        return isDraft;
    }

    public void setIsDraft(String isDraft) {
        this.isDraft = isDraft;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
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

    public List<Reply> getReplys() {
        return replys;
    }

    public void setReplys(List<Reply> replys) {
        this.replys = replys;
    }

    public Together getTogether() {
        return together;
    }

    public void setTogether(Together together) {
        this.together = together;
    }

    public Vote getVote() {
        return vote;
    }

    public void setVote(Vote vote) {
        this.vote = vote;
    }

    public ConversationCopy getConvCopy() {
        return convCopy;
    }

    public void setConvCopy(ConversationCopy convCopy) {
        this.convCopy = convCopy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Conversation)) {
            return false;
        }
        String other = ((Conversation) o).convId;
        return convId == null ? other == null : convId.equals(other);
    }

    @Override
    public int hashCode() {
        return convId == null ? 0 : convId.hashCode();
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
        dest.writeString(iscollect);
        dest.writeString(postToGroup);
        dest.writeString(isDraft);
        dest.writeString(convRootId);
        dest.writeString(circleId);
        dest.writeParcelable(createStaffObj, flags);
        dest.writeTypedList(likes);
        dest.writeTypedList(attachs);
        dest.writeTypedList(replys);
        dest.writeParcelable(together, flags);
        dest.writeParcelable(vote, flags);
        dest.writeParcelable(convCopy, flags);
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };

    public void setConvRootId(String convRootId) {
        this.convRootId = convRootId;
    }

    /**
     * Creates the list on first use, like addLikes.
     */
    public void addAttachs(List<Attach> ats) {
        if (attachs == null) {
            attachs = new ArrayList<Attach>();
        }
        attachs.addAll(ats);
    }

    public void addLikes(List<Like> lks) {
        if (likes == null) {
            likes = new ArrayList<Like>();
        }
        likes.addAll(lks);
    }

    /**
     * Newest first: by post date ("yyyy-MM-dd HH:mm:ss" text), then by id.
     */
    public static class ComparatorConversation implements Comparator<Conversation> {
        @Override
        public int compare(Conversation l, Conversation r) {
            String ld = l.getPostDate() == null ? "" : l.getPostDate();
            String rd = r.getPostDate() == null ? "" : r.getPostDate();
            int c = rd.compareTo(ld);
            if (c == 0) {
                String li = l.getConvId() == null ? "" : l.getConvId();
                String ri = r.getConvId() == null ? "" : r.getConvId();
                c = ri.compareTo(li);
            }
            return c;
        }
    }
}
