/*
 * Wraps a SearchGroup extension in an IQ left at its default type. The setters pass group id,
 * start, count, name and class through as strings, and getChildElementXML renders the extension
 * when called.
 */
package com.telvanex.core.xmpp.iq.group;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.group.QueryGroup;
import com.telvanex.core.xmpp.extension.group.SearchGroup;

import org.jivesoftware.smack.packet.IQ;

public class SearchGroupIQ extends IQ {

	private SearchGroup searchGroup;

	public SearchGroupIQ() {
		searchGroup = new SearchGroup();
	}

	public void setGroupId(String id) {
		searchGroup.setGroupId(id);
	}

	/**
	 * Start and count are taken as strings and passed on unchanged, so no numeric parsing or range
	 * check happens here.
	 */
	public void setStart(String start) {
		searchGroup.setStart(start);
	}

	public void setCount(String count) {
		searchGroup.setCount(count);
	}

	public void setGroupName(String name) {
		searchGroup.setGroupName(name);
	}
	
	public void setGroupClass(String clazz) {
		searchGroup.setGroupClass(clazz);
	}

	@Override
	public String getChildElementXML() {
		return searchGroup.toXML();
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(searchGroup, flags);
	}

	public void readFromParcel(Parcel source) {
		super.readFromParcel(source);
		searchGroup = (SearchGroup) source.readParcelable(QueryGroup.class
				.getClassLoader());
	}
}
