/*
 * Holds one vote option (its id, description, vote count and conversation id) and lets it move
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the four fields in the same order: two strings, a long, then a string. CREATOR passes each
 * incoming parcel to that constructor.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

public class VoteOption implements Parcelable {

    private String optionId;
    private String optionDesc;
    private long voteNum;
    private String convId;

    public VoteOption() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: optionId, optionDesc, voteNum,
     * convId. Changing the order on one side without the other shifts values into the wrong
     * fields.
     */
    public VoteOption(Parcel source) {
        this.optionId = source.readString();
        this.optionDesc = source.readString();
        this.voteNum = source.readLong();
        this.convId = source.readString();
    }

    public String getConvId() {
        return convId;
    }

    public void setConvId(String convId) {
        this.convId = convId;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getOptionDesc() {
        return optionDesc;
    }

    public void setOptionDesc(String optionDesc) {
        this.optionDesc = optionDesc;
    }

    public long getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(long voteNum) {
        this.voteNum = voteNum;
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.optionId);
        dest.writeString(this.optionDesc);
        dest.writeLong(this.voteNum);
        dest.writeString(this.convId);
    }

    /**
     * Parcel uses this to rebuild instances. newArray supplies the typed array needed when options
     * are parcelled as an array or list.
     */
    public static final Parcelable.Creator<VoteOption> CREATOR = new Parcelable.Creator<VoteOption>() {
        @Override
        public VoteOption createFromParcel(Parcel source) {
            return new VoteOption(source);
        }

        @Override
        public VoteOption[] newArray(int size) {
            return new VoteOption[size];
        }
    };
}
