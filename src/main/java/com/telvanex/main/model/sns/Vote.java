/*
 * Holds a poll for a conversation: its title, totals, a multi-choice flag, an end date, its
 * options and whether the current user has voted. Flags are strings and counts are longs.
 * writeToParcel and the Parcel constructor move them in one shared order, with the option list in
 * the middle, and the options are restored through VoteOption's class loader.
 */
package com.telvanex.main.model.sns;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 投票 vote
 *
 */
public class Vote implements Parcelable {

	public static final Creator<Vote> CREATOR = new Creator<Vote>() {

		public Vote[] newArray(int size) {
			return new Vote[size];
		}

		public Vote createFromParcel(Parcel source) {
			return new Vote(source);
		}
	};

	private String title;
	/**
	 * voteAllNum and voteUserNum are two separate stored counts, and no method here derives either
	 * one from the options.
	 */
	private long voteAllNum;
	
	
	private String isMulti;
	private String finishDate;
    
    private ArrayList<VoteOption> voteOptions;
    /**
     * 当前登录的staff是否进行了投票  1 为 true
     */
	private String isVoted;
	
    
	private long voteUserNum;
    
	private String convId;

	public String getConvId() {
		return convId;
	}
	
	public void setConvId(String convId) {
		this.convId = convId;
	}
	
	public Vote() {
	}

	public Vote(Parcel source) {
		title = source.readString();
		voteAllNum = source.readLong();
		isMulti = source.readString();
		finishDate = source.readString();
		// The list stays null when null was written, and addVoteOptions handles that by creating a
		// new list.
		voteOptions = source.readArrayList(VoteOption.class.getClassLoader());
		isVoted = source.readString();
		voteUserNum = source.readLong();
		convId = source.readString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getVoteAllNum() {
		return voteAllNum;
	}

	public void setVoteAllNum(long voteAllNum) {
		this.voteAllNum = voteAllNum;
	}

	public String getIsMulti() {
		return isMulti;
	}

	public void setIsMulti(String isMulti) {
		this.isMulti = isMulti;
	}

	public String getFinishDate() {
		return finishDate;
	}

	public void setFinishDate(String finishDate) {
		this.finishDate = finishDate;
	}
	
	public ArrayList<VoteOption> getVoteOptions() {
		return voteOptions;
	}

	public void setVoteOptions(ArrayList<VoteOption> voteOptions) {
		this.voteOptions = voteOptions;
	}
    
	/**
	 * Creates the list on first use, then appends the single option without checking for
	 * duplicates.
	 */
	public void addVoteOptions(VoteOption vo) {
		if (voteOptions == null) {
			voteOptions = new ArrayList<VoteOption>();
		}
		this.voteOptions.add(vo);
	}

	/**
	 * Returns the raw string. Per the field comment, "1" means the user has voted, and nothing
	 * here converts it.
	 */
	public String getIsVoted() {
		return isVoted;
	}

	public void setIsVoted(String isVoted) {
		this.isVoted = isVoted;
	}

	public long getVoteUserNum() {
		return voteUserNum;
	}

	public void setVoteUserNum(long voteUserNum) {
		this.voteUserNum = voteUserNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeLong(voteAllNum);
		dest.writeString(isMulti);
		dest.writeString(finishDate);
		dest.writeList(voteOptions);
		dest.writeString(isVoted);
		dest.writeLong(voteUserNum);
		dest.writeString(convId);
	}
}
