/*
 * Tracks the transfer state of one message file: its id, direction (isSelf), byte counts,
 * percentage progress, a status code, a fallback image for failure, and the views that display it.
 * Identity is the pair of fileId and isSelf, so sent and received copies of the same file are
 * distinct keys. Views are kept in a synchronized map keyed by view id, so registering a second
 * view with the same id replaces the first.
 */
package com.telvanex.main.model.immessage;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MessageFile {

    /**
     * Status codes for the status field. An unset status is 0, which reads as STATUS_LOCAL_FAILED.
     */
    public static final int STATUS_LOCAL_FAILED = 0;
    public static final int STATUS_SEND_RECEIVE_FAILED =  1;
    public static final int STATUS_SEND_RECEIVE_SUCCESS =  2;


    private int type;
    private String from;

    private String fileId;
    private int lastProgress;
    /**
     * A percentage from 0 to 100, computed by updateProgress.
     */
    private double currentProgress;
    private long fileLength;
    private long mBytesTransmitted;
    private boolean isSelf;
    private int status;

    private int imageResOnFail;
    private Drawable imageOnFail;

    /**
     * Single put and get calls are synchronized. Code that iterates the map returned by getViews
     * must synchronize on that map itself.
     */
    private Map<Integer, ViewAware> views = Collections.synchronizedMap(new HashMap<Integer, ViewAware>());

    public MessageFile(){

    }

    public MessageFile(String fileId, boolean isSelf){
        this.fileId = fileId;
        this.isSelf = isSelf;
    }

    public MessageFile(String fileId, boolean isSelf, int imageResOnFail){
        this(fileId, isSelf);
        this.imageResOnFail = imageResOnFail;
    }

    public MessageFile(String fileId, boolean isSelf, Drawable drawable){
        this(fileId, isSelf);
        this.imageOnFail = drawable;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getLastProgress() {
        return lastProgress;
    }

    public void setLastProgress(int lastProgress) {
        this.lastProgress = lastProgress;
    }

    public double getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(double currentProgress) {
        this.currentProgress = currentProgress;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getmBytesTransmitted() {
        return mBytesTransmitted;
    }

    public void setmBytesTransmitted(long mBytesTransmitted) {
        this.mBytesTransmitted = mBytesTransmitted;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public int getImageResOnFail() {
        return imageResOnFail;
    }

    public void setImageResOnFail(int imageResOnFail) {
        this.imageResOnFail = imageResOnFail;
    }

    public Drawable getImageOnFail() {
        return imageOnFail;
    }

    public void setImageOnFail(Drawable imageOnFail) {
        this.imageOnFail = imageOnFail;
    }

    public Map<Integer, ViewAware> getViews() {
        return views;
    }

    /**
     * A null view is ignored, and a view whose id is already present replaces the earlier entry.
     */
    public void putView(ViewAware viewAware){
        if (viewAware!=null) {
            views.put(viewAware.getId(), viewAware);
        }
    }

    public void putAllView(Map<Integer, ViewAware> map){
        if (map!=null) {
            views.putAll(map);
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The division is done in double, then scaled to a percentage. For example, 620 of 1000 gives
     * 0.62 and then 62.0. A secondNums of 0 yields Infinity or NaN instead of throwing.
     */
    public void updateProgress(long firstNums, long secondNums){
        currentProgress = (double)firstNums / secondNums;  // 公式：0.62 * 100
        currentProgress *= 100;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Two instances are equal when both fileId and isSelf match, the same pair that hashCode
        // combines.
        return o != null && o instanceof MessageFile && fileId.equals(((MessageFile) o).getFileId())&&isSelf==((MessageFile)o).isSelf();
    }

    @Override
    public int hashCode() {
        // A null fileId hashes as 0, and isSelf adds 1 or 0 after the multiplication by 31.
        int result = fileId == null ? 0 : fileId.hashCode();
        return 31 * result + (isSelf ? 1 : 0);
    }
}
