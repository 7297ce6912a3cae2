/*
 * Wraps a QueryDept extension in an IQ: the setters copy department id, scope and version into it,
 * and getChildElementXML renders it. No type is set, so the packet keeps the IQ default type.
 */
package com.telvanex.core.xmpp.iq.dept;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.dept.QueryDept;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询部门 IQ
 * 
 */
public class QueryDeptIQ extends IQ {

	private QueryDept queryDept;

	public QueryDeptIQ() {
		queryDept = new QueryDept();
	}

	public void setDeptid(String deptid) {
		queryDept.setDeptid(deptid);
	}

	public void setScope(String scope) {
		queryDept.setScope(scope);
	}

	public void setVer(String ver) {
		queryDept.setVer(ver);
	}

	@Override
	public String getChildElementXML() {
		return queryDept.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(queryDept, flags);
	}

	/**
	 * Must read in the order writeToParcel wrote: IQ state first, then the extension.
	 */
	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		queryDept = source.readParcelable(QueryDept.class.getClassLoader());
	}
}
