/*
 * Extends the common conversation fields of ConversationCopy with the circle, draft and collect
 * flags, the replies, and the together, vote or quoted-original parts. Parceling starts with the
 * parent: both the Parcel constructor and writeToParcel call super before handling their own
 * fields, so the parent's layout comes first and both sides must keep the same order. Equality and
 * hashing use only the conversation id. ComparatorConversation puts the newest first, and
 * addAttachs and addLikes append to the inherited lists, creating them when they are absent.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A conversation (trend) of a work circle with its likes, attachments, replies and the parts
 * of its type: together ("02"), vote ("03") or the quoted original ("05"). Rows of we_conv;
 * conversations are equal when their ids are.
 */
public class Conversation extends ConversationCopy {

    private String iscollect;
    private String postToGroup;
    private String isDraft;
    private String convRootId;
    private String circleId;
    /**
     * May be null. writeTypedList marks a null list, and createTypedArrayList then restores it as
     * null.
     */
    private List<Reply> replys;
    /**
     * Any of these three parts may be null; writeParcelable and readParcelable carry null through
     * the parcel.
     */
    private Together together;
    private Vote vote;
    private ConversationCopy convCopy;

    public Conversation() {
    }

    public Conversation(String convId) {
        setConvId(convId);
    }

    /**
     * Reads the parent's fields first through super, then its own fields in the order
     * writeToParcel writes them.
     */
    protected Conversation(Parcel in) {
        super(in);
        iscollect = in.readString();
        postToGroup = in.readString();
        isDraft = in.readString();
        convRootId = in.readString();
        circleId = in.readString();
        replys = in.createTypedArrayList(Reply.CREATOR);
        // Each class loader lets readParcelable find the nested type when the parcel is read.
        together = in.readParcelable(Together.class.getClassLoader());
        vote = in.readParcelable(Vote.class.getClassLoader());
        convCopy = in.readParcelable(ConversationCopy.class.getClassLoader());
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
        // With instanceof, a plain ConversationCopy is never equal to a Conversation, even when
        // both have the same id.
        if (!(o instanceof Conversation)) {
            return false;
        }
        String convId = getConvId(), other = ((Conversation) o).getConvId();
        return convId == null ? other == null : convId.equals(other);
    }

    @Override
    public int hashCode() {
        // Agrees with equals by hashing only the id; the result is 0 when there is no id.
        return getConvId() == null ? 0 : getConvId().hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must be written first, because the reading constructor calls super
        // before reading anything else.
        super.writeToParcel(dest, flags);
        dest.writeString(iscollect);
        dest.writeString(postToGroup);
        dest.writeString(isDraft);
        dest.writeString(convRootId);
        dest.writeString(circleId);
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

    public String getConvRootId() {
        return convRootId;
    }

    public void setConvRootId(String convRootId) {
        this.convRootId = convRootId;
    }

    /**
     * Creates the list on first use, like addLikes.
     */
    public void addAttachs(List<Attach> ats) {
        // Creates the missing inherited list before appending to it. The ats argument itself must
        // not be null, or addAll throws.
        if (getAttachs() == null) {
            setAttachs(new ArrayList<Attach>());
        }
        getAttachs().addAll(ats);
    }

    public void addLikes(List<Like> lks) {
        if (getLikes() == null) {
            setLikes(new ArrayList<Like>());
        }
        getLikes().addAll(lks);
    }

    /**
     * Newest first: by post date ("yyyy-MM-dd HH:mm:ss" text), then by id.
     */
    public static class ComparatorConversation implements Comparator<Conversation> {
        @Override
        public int compare(Conversation l, Conversation r) {
            String ld = l.getPostDate() == null ? "" : l.getPostDate();
            String rd = r.getPostDate() == null ? "" : r.getPostDate();
            // Comparing rd to ld reverses the natural order, so later post dates come first. For
            // example, a conversation posted at 10:00:00 sorts ahead of one posted at 09:00:00 on
            // the same day.
            int c = rd.compareTo(ld);
            if (c == 0) {
                String li = l.getConvId() == null ? "" : l.getConvId();
                String ri = r.getConvId() == null ? "" : r.getConvId();
                // Equal post dates fall back to the id, also reversed. Missing dates or ids count
                // as the empty string, which sorts last in this descending order.
                c = ri.compareTo(li);
            }
            return c;
        }
    }
}
