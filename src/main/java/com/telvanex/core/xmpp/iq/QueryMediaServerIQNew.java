/*
 * Sends the same media-server query through a QueryMediaServer extension that holds the type,
 * group, server and port, while this IQ keeps the type as an enum alongside it. The constructor
 * defaults the type to TCP and copies its string into the extension, and setQueryType keeps both
 * in step. The request XML is whatever the extension produces, and parceling stores the extension
 * plus the type string.
 */
package com.telvanex.core.xmpp.iq;

import android.os.Parcel;

import com.telvanex.core.xmpp.extension.QueryMediaServer;

import org.jivesoftware.smack.packet.IQ;

/**
 * 查询媒体服务器
 */
public class QueryMediaServerIQNew extends IQ {

	/**
	 * 查询类型 fileproxy 查询文件转发服务器 tcp 字典转发 group_raw_swap 查询群组转发服务器
	 */
	public static enum QueryType {
		
		FILEPROXY("fileproxy"),
		UDP("udp"),
		TCP("tcp"),
		GROUP_RAW_SWAP("group_raw_swap");

		private String value;

		QueryType(String value) {
			this.value = value;
		}

		public static QueryType fromString(String str) {
			if (str == null) {
				return null;
			}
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
		public final String toString() {
			return value;
		}

	}
	
	private QueryMediaServer queryMediaServer = new QueryMediaServer();
	private QueryType queryType;

	public QueryMediaServerIQNew() {
		this(null);
	}
	
	public QueryMediaServerIQNew(QueryType queryType) {
		super();
		// A null type falls back to TCP, so the no-argument constructor builds a TCP query.
		this.queryType = queryType == null ? QueryType.TCP : queryType;
		queryMediaServer.setType(this.queryType.toString());
	}

	@Override
	public String getChildElementXML() {
		return queryMediaServer.toXML();
	}

	public String getGroupid() {
		return queryMediaServer.getGroupid();
	}

	public String getPort() {
		return queryMediaServer.getPort();
	}

	public QueryType getQueryType() {
		return queryType;
	}

	public String getServer() {
		return queryMediaServer.getServer();
	}

	@Override
	public void readFromParcel(Parcel parcel) {
		super.readFromParcel(parcel);
		// The extension is replaced wholesale from the parcel, so its stored type comes from
		// there, not from queryType.
		queryMediaServer = parcel.readParcelable(QueryMediaServer.class.getClassLoader());
		final String queryTypeStr = parcel.readString();
		// Exact, case-sensitive match on the stored string; null or any unmatched value, including
		// tcp, becomes TCP.
		if (QueryType.FILEPROXY.toString().equals(queryTypeStr)) {
			this.queryType = QueryType.FILEPROXY;
		} else if (QueryType.GROUP_RAW_SWAP.toString().equals(queryTypeStr)) {
			this.queryType = QueryType.GROUP_RAW_SWAP;
		} else if (QueryType.UDP.toString().equals(queryTypeStr)) {
			this.queryType = QueryType.UDP;
		} else {
			this.queryType = QueryType.TCP;
		}
	}

	public void setGroupid(String groupid) {
		queryMediaServer.setGroupid(groupid);
	}

	public void setPort(String port) {
		queryMediaServer.setPort(port);
	}

	public void setQueryType(QueryType queryType) {
		this.queryType = queryType;
		// The extension gets the type's string, or null when the type is cleared.
		queryMediaServer.setType(queryType == null ? null : queryType.toString());
	}

	public void setServer(String server) {
		queryMediaServer.setServer(server);
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);
		parcel.writeParcelable(queryMediaServer, flags);
		parcel.writeString(queryType.toString());
	}

}
