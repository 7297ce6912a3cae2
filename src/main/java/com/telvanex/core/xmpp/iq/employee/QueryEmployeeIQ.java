/*
 * Wraps a QueryEmployee extension in an IQ whose child XML is whatever that extension renders when
 * getChildElementXML is called. The department id, version and scope setters must therefore run
 * before the packet is serialized. The IQ type is left at its default.
 */
package com.telvanex.core.xmpp.iq.employee;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.employee.QueryEmployee;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询员工 IQ
 * 
 */
public class QueryEmployeeIQ extends IQ {

	private QueryEmployee queryEmployee;

	public QueryEmployeeIQ() {
		queryEmployee = new QueryEmployee();
	}

	public void setDeptId(String deptId) {
		queryEmployee.setDeptId(deptId);
	}

	public void setVer(String ver) {
		queryEmployee.setVer(ver);
	}

	public void setScope(String scope) {
		queryEmployee.setScope(scope);
	}

	@Override
	public String getChildElementXML() {
		return queryEmployee.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(queryEmployee, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		queryEmployee = source.readParcelable(QueryEmployee.class
				.getClassLoader());
	}
}
