/*
 * Carries one join-enterprise application as thirteen string fields and an int flag. It moves
 * between components through a Parcel, with field order kept identical in the Parcel constructor
 * and writeToParcel. Identity rests on nodeId alone: equals and hashCode both use it, so the
 * nodeId-only constructor can probe collections for a matching entry. The nested comparator orders
 * any list of these by submitDate, newest first.
 */
package com.telvanex.main.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

/**
 * An application to join an enterprise, one per workflow node (node_id). Stored in
 * join_ent_apply and passed between screens as a Parcelable under "info".
 */
public class JoinEntInfo implements Parcelable {

    private String nodeId;
    private String eno;
    private String eName;
    private String logo;
    private String submitDate;
    private String http;
    private String nodeName;
    private String status;
    private String wfName;
    private String wfId;
    private String openId;
    private String userName;
    private String content;
    /**
     * This is the only non-string field, and it defaults to 0 when no setter runs.
     */
    private int operationFlag;

    public JoinEntInfo() {
    }

    /**
     * Builds a lookup probe: two infos are equal when their node ids are.
     */
    public JoinEntInfo(String nodeId) {
        this.nodeId = nodeId;
    }

    /**
     * The thirteen strings are read in writeToParcel's order, with operationFlag last through
     * readInt. Adding a field means adding it at the same position on both sides.
     */
    protected JoinEntInfo(Parcel in) {
        nodeId = in.readString();
        eno = in.readString();
        eName = in.readString();
        logo = in.readString();
        submitDate = in.readString();
        http = in.readString();
        nodeName = in.readString();
        status = in.readString();
        wfName = in.readString();
        wfId = in.readString();
        openId = in.readString();
        userName = in.readString();
        content = in.readString();
        operationFlag = in.readInt();
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getEno() {
        return eno;
    }

    public void setEno(String eno) {
        this.eno = eno;
    }

    public String geteName() {
        return eName;
    }

    public void seteName(String eName) {
        this.eName = eName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(String submitDate) {
        this.submitDate = submitDate;
    }

    public String getHttp() {
        return http;
    }

    public void setHttp(String http) {
        this.http = http;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getWfName() {
        return wfName;
    }

    public void setWfName(String wfName) {
        this.wfName = wfName;
    }

    public String getWfId() {
        return wfId;
    }

    public void setWfId(String wfId) {
        this.wfId = wfId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getOperationFlag() {
        return operationFlag;
    }

    public void setOperationFlag(int operationFlag) {
        this.operationFlag = operationFlag;
    }

    @Override
    public boolean equals(Object o) {
        // The identity check short-circuits comparing an object with itself.
        if (this == o) {
            return true;
        }
        if (!(o instanceof JoinEntInfo)) {
            return false;
        }
        // Two infos with null node ids count as equal, and a null id never equals a non-null one.
        String other = ((JoinEntInfo) o).nodeId;
        return nodeId == null ? other == null : nodeId.equals(other);
    }

    @Override
    public int hashCode() {
        // The hash comes from the same nodeId that equals compares, so equal infos hash alike. A
        // null id hashes to 0.
        return nodeId == null ? 0 : nodeId.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
        dest.writeString(eno);
        dest.writeString(eName);
        dest.writeString(logo);
        dest.writeString(submitDate);
        dest.writeString(http);
        dest.writeString(nodeName);
        dest.writeString(status);
        dest.writeString(wfName);
        dest.writeString(wfId);
        dest.writeString(openId);
        dest.writeString(userName);
        dest.writeString(content);
        // The flag is written last with writeInt to match readInt at the end of the Parcel
        // constructor.
        dest.writeInt(operationFlag);
    }

    public static final Creator<JoinEntInfo> CREATOR = new Creator<JoinEntInfo>() {
        @Override
        public JoinEntInfo createFromParcel(Parcel source) {
            return new JoinEntInfo(source);
        }

        @Override
        public JoinEntInfo[] newArray(int size) {
            return new JoinEntInfo[size];
        }
    };

    /**
     * Newest submission first. Dates are "yyyy-MM-dd HH:mm:ss" text, so they compare as strings;
     * a missing date sorts last.
     */
    public static class ComparatorJoinEntInfo<T extends JoinEntInfo> implements Comparator<T> {
        @Override
        public int compare(T l, T r) {
            // A null date becomes the empty string, so the comparison never dereferences null.
            String ld = l.getSubmitDate() == null ? "" : l.getSubmitDate();
            String rd = r.getSubmitDate() == null ? "" : r.getSubmitDate();
            // The operands are reversed, so the greater string comes first. With ld "b" and rd
            // "a", the result is negative and l sorts ahead. The empty string is smaller than any
            // non-empty one, which puts undated entries at the end.
            return rd.compareTo(ld);
        }
    }
}
