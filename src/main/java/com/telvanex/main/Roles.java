/*
 * Lists role code strings and four one-letter authority level values as compile-time constants, so
 * callers get the literal inlined. Comparing against these constants rather than typed literals
 * keeps a role check tied to one spelling.
 */
package com.telvanex.main;

/**
 * 注：这个类麻烦不要随意改变属性名
 */
public class Roles {
	/**
	 * Every ROLE_ constant's value is its own name minus the ROLE_ prefix; a new role added the
	 * same way keeps that mapping predictable for anyone searching by value.
	 */
	public static final String ROLE_CIRCLE_VIEW_TREND = "CIRCLE_VIEW_TREND";// 查看工作圈
	public static final String ROLE_CIRCLE_S = "CIRCLE_S";
	public static final String ROLE_CIRCLE_C = "CIRCLE_C";
	/** 微应用消失 */
	public static final String ROLE_APPCENTER = "APPCENTER";
	public static final String ROLE_ROSTER_ADD = "ROSTER_ADD";// 添加好友
	public static final String ROLE_ROSTER_INVITE = "ROSTER_INVITE";// 添加好友
	/** 添加群 */
	public static final String ROLE_GROUP_C = "GROUP_C";
	/** 创建微信号 */
	public static final String ROLE_DOC = "DOC";
	/** 企业实体组织 */
	public static final String ROLE_ORG_VIEW = "ORG_VIEW";
	/** 是否有工作圈权限 */
	public static final String ROLE_CIRCLE_JOIN_C = "CIRCLE_JOIN_C";
	// 工作圈

	/** 查看工作圈动态 */
	public static final String ROLE_TREND_VIEW_WE = "TREND_VIEW_WE";
	/** 对自己工作圈进行评论 */
	public static final String ROLE_RE_TREND_PUBLISH = "RE_TREND_PUBLISH";
	/** 是否有权限查看官方发布消息 */
	public static final String ROLE_OFFICIAL_RELEASE_VIEW = "OFFICIAL_RELEASE_VIEW";

	/** 对工作圈回复 */
	public static final String ROLE_RE_TREND_VIEW = "RE_TREND_VIEW";
	/** 发布工作圈 */
	public static final String ROLE_TREND_WE = "TREND_WE";
	/**
	 * The numeric suffix here and in ROLE_DOC_10000 is part of the code and is compared as text.
	 */
	public static final String ROLE_DOC_9999 = "DOC_9999";
	/** 日程 */
	public static final String ROLE_MEETING_C = "MEETING_C";
	public static final String ROLE_RE_TREND_INVITE = "RE_TREND_INVITE";
	/** 群管理员 */
	public static final String ROLE_CROUP_C_RE = "CROUP_C_RE";
	/** 官方发布 */
	public static final String ROLE_OFFICIAL_RELEASE = "OFFICIAL_RELEASE";
	/** 企业关注人才关注权限EN */
	public static final String ROLE_RE_TREND_ATTEN = "RE_TREND_ATTEN";
	/** 文档权限 */
	public static final String ROLE_DOC_EN = "DOC_EN";
	/** 文档@权限 */
	public static final String ROLE_DOC_10000 = "DOC_10000";
	/** 企业工作圈经营管理EN */
	public static final String ROLE_MANAGER_EN = "MANAGER_EN";
	/** 发布工作圈EN */
	public static final String ROLE_PUBLISH_EN = "PUBLISH_EN";
	/** 公司工作圈查看EN */
	public static final String ROLE_EN_CIRCLE_VIEW = "EN_CIRCLE_VIEW";
	/** 新建群EN */
	public static final String ROLE_GROUP_C_EN = "GROUP_C_EN";
	/** 工作圈EN */
	public static final String ROLE_EN_TREND = "EN_TREND";
	/** 发布工作动态 */
	public static final String ROLE_CIRCLE_PUBLISH_TREND = "CIRCLE_PUBLISH_TREND";
	/** 回复工作动态 */
	public static final String ROLE_CIRCLE_REPLY_TREND = "CIRCLE_REPLY_TREND";
	/** 发布 微应用 */
	public static final String ROLE_PUBLISH_WE = "PUBLISH_WE";

	/**
	 * Four distinct one-letter values; String.equals is case-sensitive, so a lower-case letter
	 * would match none of them.
	 */
	public static final String TYPE_AUTHLEVEL_S = "S";
	public static final String TYPE_AUTHLEVEL_V = "V";
	public static final String TYPE_AUTHLEVEL_J = "J";
	public static final String TYPE_AUTHLEVEL_N = "N";
}
