/*
 * Builds the IQ that asks for a media server of a given kind, optionally for a group, and carries
 * server and port values through parcels. QueryType is a fixed set of four string-valued
 * constants; its string goes into the type attribute and into the parcel, and fromString turns it
 * back. Server and port never appear in the request XML; they are set, read and parceled.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询媒体服务器
 */
public class QueryMediaServerIQ extends IQ {

	/**
	 * 查询类型 fileproxy 查询文件转发服务器 tcp 字典转发 group_raw_swap 查询群组转发服务器
	 */
	public static class QueryType {

		public static final QueryType FILEPROXY = new QueryType("fileproxy");

		public static final QueryType UDP = new QueryType("udp");

		public static final QueryType TCP = new QueryType("tcp");

		public static final QueryType GROUP_RAW_SWAP = new QueryType("group_raw_swap");

		private String value;

		private QueryType(String value) {
			this.value = value;
		}

		public static QueryType fromString(String str) {
			if (str == null) {
				return null;
			}
			// Matching ignores input case, e.g. TCP resolves to the TCP constant; an unrecognized
			// string returns null.
			str = str.toLowerCase();
			QueryType queryType = null;
			if (FILEPROXY.toString().equals(str)) {
				queryType = FILEPROXY;
			} else if (UDP.toString().equals(str)) {
				queryType = UDP;
			} else if (TCP.toString().equals(str)) {
				queryType = TCP;
			} else if (GROUP_RAW_SWAP.toString().equals(str)) {
				queryType = GROUP_RAW_SWAP;
			}
			return queryType;
		}

		@Override
		public String toString() {
			return value;
		}

	}

	public static final String ELEMENT = "querymediaserver";

	public static final String NAMESPACE = "http://im.fafacn.com/namespace/offlinefile";

	private String groupid;

	private String server;

	private String port;

	private QueryType queryType;

	public QueryMediaServerIQ() {
		super();
	}

	@Override
	public String getChildElementXML() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(String.format("<%s xmlns='%s' ", ELEMENT, NAMESPACE));
		if (queryType != null) {
			// Example: type TCP and groupid g1 give type='tcp' groupid='g1' inside
			// querymediaserver; each attribute is skipped when its field is null.
			buffer.append(" type='").append(getQueryType()).append("'");
		}
		if (groupid != null) {
			buffer.append(" groupid='").append(getGroupid()).append("'");
		}
		buffer.append(String.format(" > </%s>", ELEMENT));
		return buffer.toString();
	}

	public String getGroupid() {
		return groupid;
	}

	public String getPort() {
		return port;
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public String getServer() {
		return server;
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		groupid = parcel.readString();
		server = parcel.readString();
		port = parcel.readString();
		String queryTypeStr = parcel.readString();
		// Restored from the string written by writeToParcel; fromString returns the same shared
		// constant.
		queryType = queryTypeStr == null ? null : QueryType.fromString(queryTypeStr);
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setQueryType(QueryType queryType) {
		this.queryType = queryType;
	}

	public void setServer(String server) {
		this.server = server;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeString(groupid);
		parcel.writeString(server);
		parcel.writeString(port);
		// Fields are written in the same order readFromParcel reads them.
		parcel.writeString(queryType == null ? null : queryType.toString());
	}

}
