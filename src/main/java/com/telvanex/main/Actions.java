/*
 * Collects the string action names and integer command codes that parts of the app share, so a
 * sender and a listener refer to one constant instead of repeating the literal. Nothing here runs:
 * every member is a compile-time constant, so Java copies its value into each class that reads it,
 * and a changed value only takes effect once those classes are rebuilt.
 */
package com.telvanex.main;

/**
 * Holds only static constants and no instance state, so there is nothing to construct or
 * initialise before use.
 */
public class Actions {

	/**
	 * Its value starts with a package prefix unlike the com.telvanex.main prefix the other actions
	 * share; code matching on it must use this exact literal, not a name built from the common
	 * prefix.
	 */
	public static final String ACTION_VOICE_MESSAGE = "com.fafatime.fafa.action.VOICE_MESSAGE";
	public static final String ACTION_SYSTEM_MESSAGE = "com.telvanex.main.action.SYSTEM_MESSAGE";

	public static final String ACTION_ROLE_CHANGE = "com.telvanex.main.action.ROLE_CHANGE";

	public static final String ACTION_NOTICE_LIST = "com.telvanex.main.action.NOTICE_LIST";

	public static final String ACTION_NEW_FAFAMSG = "com.telvanex.main.action.NEW_FAFAMSG";

	/**
	 * 工作圈的消息
	 */
	public static final String ACTION_SNS_AT_ME = "com.telvanex.main.action.SNS_AT_ME";

	public static final String ACTION_ATTEN_CHANGE = "com.telvanex.main.action.ATTEN_CHANGE";

	public static final String ACTION_SEND_MSG_STATUS_CHANGE = "com.telvanex.main.action.SEND_MSG_STATUS_CHANGE";

	public static final String ACTION_VAILD_MESSAGE_CHANGE = "com.telvanex.main.action.VAILD_MESSAGE_CHANGE";

	/**
	 * These six use an activity-path style rather than the action.NAME style; their suffixes all
	 * differ, so each stays a distinct action, and the bind.mobile one breaks the modify.*
	 * pattern.
	 */
	public static final String ACTION_MODIFY_NAME_SUC = "com.telvanex.main.activity.ActModifyPersonInfo.modify.name";
	public static final String ACTION_MODIFY_SIGNATE_SUC = "com.telvanex.main.activity.ActModifyPersonInfo.modify.signate";
	public static final String ACTION_MODIFY_BIND_MOBILE = "com.telvanex.main.activity.ActModifyPersonInfo.bind.mobile";
	public static final String ACTION_MODIFY_DUTY_SUC = "com.telvanex.main.activity.ActModifyPersonInfo.modify.duty";
	public static final String ACTION_MODIFY_DEPT_SUC = "com.telvanex.main.activity.ActModifyPersonInfo.modify.dept";
	public static final String ACTION_MODIFY_MODIFY_WORK_PHONE = "com.telvanex.main.activity.ActModifyPersonInfo.modify.workphone";
	/**
	 * Success and failure are separate actions, so a listener that wants both outcomes has to
	 * match both strings.
	 */
	public static final String ACTION_SNS_ATTEN_SUCCESS = "com.telvanex.main.action.ATTEN_SUCCESS";
	public static final String ACTION_SNS_ATTEN_FAILE = "com.telvanex.main.action.ATTEN_FAILE";
	public static final String ACTION_SNS_GOT_ATNUM = "com.telvanex.main.action.GOT_ATNUM";
	/**
	 * Same string as ACTION_ATTEN_CHANGE, so the two names denote one action: anything listening
	 * for either also gets what is sent under the other, and changing one value without the other
	 * splits them apart.
	 */
	public static final String ACTION_SNS_ATTEN_CHANGE = "com.telvanex.main.action.ATTEN_CHANGE";

	public static final String ACTION_SNS_CIRCLE_LOGINED = "com.telvanex.main.action.CIRCLE_LOGINED";
	public static final String ACTION_CLOSE_POPUP = "com.telvanex.main.ACTION_CLOSE_POPUP";
	/**
	 * Same string as ACTION_CLOSE_POPUP, so closing tips and closing a popup are one action,
	 * whereas the two show actions below have distinct strings.
	 */
	public static final String ACTION_CLOSE_TIPS = "com.telvanex.main.ACTION_CLOSE_POPUP";
	public static final String ACTION_SHOW_POPUP = "com.telvanex.main.ACTION_SHOW_POPUP";
	public static final String ACTION_SHOW_TIPS = "com.telvanex.main.ACTION_SHOW_TIPS";
	public static final String ACTION_POPUPS_CHANGE = "com.telvanex.main.ACTION_POPUPS_CHANGE";

	public static final String ACTION_FILE_REQUEST_ERROR = "com.telvanex.main.action.FILE_REQUEST_ERROR";
	public static final String ACTION_FILE_REQUEST_SUCCESS = "com.telvanex.main.action.FILE_REQUEST_SUCCESS";

	/**
	 * The word ACTION_ appears inside the value as well; matching needs the full literal.
	 */
	public static final String ACTION_LOGIN_SUCCESS = "com.telvanex.main.action.ACTION_LOGIN_SUCCESS";

	public static final String ACTION_SEND_CONV = "com.telvanex.main.action.ACTION_SEND_CONV";
	public static final String ACTION_CONV_CHANGE = "com.telvanex.main.action.ACTION_CONV_CHANGE";
	/**
	 * Like several others here, this value leaves out the .action. segment, so values cannot be
	 * rebuilt from constant names by one fixed pattern.
	 */
	public static final String ACTION_ORGAN_REFRESH = "com.telvanex.main.ACTION_ORGAN_REFRESH";
	public static final String ACTION_STAFFFULL_REFRESH = "com.telvanex.main.action.STAFFFULL_REFRESH";
	public static final String ACTION_MICROACCOUNT_REFRESH = "com.telvanex.main.action.MICROACCOUNT_REFRESH";
	public static final String ACTION_RECEIVER_NOTIFICATION = "com.telvanex.main.ACTION_RECEIVER_NOTIFICATION";
	public static final String ACTION_ORGAN_STATUS_REFRESH = "com.telvanex.main.ACTION_ORGAN_STATUS_REFRESH";
	public static final String ACTION_CHATRECORD_DELETE = "com.telvanex.main.action.CHATRECORD_DELETE";
	public static final String ACTION_MICROACCOUNT_CHANGED = "com.telvanex.main.action.MICROACCOUNT_CHANGED";
	public static final String ACTION_CHATGROUP_CHANGED = "com.telvanex.main.action.CHATGROUP_CHANGED";
	public static final String ACTION_CONTACT_CHANGED = "com.telvanex.main.action.CONTACT_CHANGED";

	public static final String ACTION_MSGTO_HOME = "com.telvanex.main.ACTION_MSGTO_HOME";
	public static final String ACTION_MSGTO_MAIN = "com.telvanex.main.ACTION_MSGTO_MAIN";
	public static final String ACTION_MSGTO_SNS = "com.telvanex.main.ACTION_MSGTO_SNS";
	public static final String ACTION_MSGTO_SUB = "com.telvanex.main.ACTION_MSGTO_SUB";
	public static final String ACTION_NEW_CHAT_MESSAGE = "com.telvanex.main.action.NEW_CHAT_MESSAGE";
	public static final String ACTION_MSG_REVOKE = "com.telvanex.main.action.MSG_REVOKE";
	public static final String ACTION_REFRESH_MICR_MSG = "com.telvanex.main.action.REFRESH_MICR_MSG";
	public static final String ACTION_APP_SUBSCRIBE = "com.telvanex.main.action.ACTION_APP_SUBSCRIBE";
	public static final String ACTION_APPCENTER_SUBSCRIB_CHANGE = "com.telvanex.main.action.ACTION_APPCENTER_SUBSCRIB_CHANGE";
	public static final String ACTION_UPDATE_SELF_STAFF = "com.telvanex.main.action.UPDATE_SELF_STAFF";

	public static final String ACTION_FRIEND_STAFF_CHANGE = "com.telvanex.main.action.ACTION_FRIEND_STAFF_CHANGE";
	/**
	 * The values say JOINENT while the constant names say APPLYJOIN; only the values matter to
	 * anything matching the raw string.
	 */
	public static final String ACTION_APPLYJOIN_DATA_CHANGE = "com.telvanex.main.action.ACTION_JOINENT_DATA_CHANGE";
	public static final String ACTION_APPLYJOIN_STATUS_CHANGE = "com.telvanex.main.action.ACTION_JOINENT_STATUS_CHANGE";

	public static final String ACTION_GROUP_INFO_CHANGED = "com.telvanex.main.action.ACTION_GROUP_INFO_CHANGED";
	public static final String ACTION_VISITED_COSTUMER = "com.telvanex.main.action.ACTION_VISITED_COSTUMER";

	public static final String ACTION_MODIFY_GROUP_NAME = "com.telvanex.main.action.ACTION_MODIFY_GROUP_NAME";
	/**
	 * The values lack the DELETE word the names carry and differ only in GROUP versus SINGLE.
	 */
	public static final String ACTION_DELETE_GROUP_CHAT_MSG = "com.telvanex.main.action.GROUP_CHAT_MSG";
	public static final String ACTION_DELETE_SINGLE_CHAT_MSG = "com.telvanex.main.action.SINGLE_CHAT_MSG";

	public static final String ACTION_CREATE_GROUP_SUCCESS = "com.telvanex.main.action.CREATE_GROUP_SUCCESS";
	public static final String ACTION_EXIT_GROUP = "com.telvanex.main.action.ACTION_EXIT_GROUP";
	public static final String ACTION_DELETE_GROUP = "com.telvanex.main.action.ACTION_DELETE_GROUP";
	public static final String ACTION_ORGAN_EDIT_DEPT = "com.telvanex.main.ACTION_ORGAN_EDIT_DEPT";
	public static final String ACTION_REFRESH_CURRENT_DEPT = "com.telvanex.main.ACTION_REFRESH_CURRENT_DEPT";
	public static final String ACTION_DEL_CONVERSATION_SUCCESS = "com.telvanex.main.action.DEL_CONVERSATION_SUCCESS";
	public static final String ACTION_DEL_CHAT_RECORD = "com.telvanex.main.action.ACTION_DEL_CHAT_RECORD";
	public static final String ACTION_COMPILE_RESULT = "com.telvanex.main.action.ACTION_COMPILE_RESULT";
	public static final String ACTION_CHECKIN_SUC = "com.telvanex.main.action.ACTION_CHECKIN_SUC";
	public static final String ACTION_AGREE_ADD_FRIEND = "com.telvanex.main.ACTION_AGREE_ADD_FRIEND";

	/**
	 * Integer command codes, separate from the string actions above; all eleven values are
	 * distinct, so they can be used together as switch case labels.
	 */
	public static final int CMD_APP_CLOSE = 9;
	public static final int CMD_REFRESH_SNS = 25;
	public static final int CMD_REFRESH_SNS_CONV_ADPATER = 26;
	public static final int CMD_SNS_TO_MAIN_CLEAN_CONVNUM = 29;
	public static final int CMD_REFRESH_CIRCLE = 31;
	public static final int CMD_SNS_TO_HOME_ATNUM = 32;
	public static final int CMD_SNS_TO_HOME_CLEAN_ATNUM = 33;
	public static final int CMD_SNS_TO_HOME_MSGNUM = 34;
	public static final int CMD_SNS_TO_HOME_NOTICENUM = 36;
	public static final int CMD_SNS_TO_HOME_BMSNUM = 39;
	public static final int CMD_HOME_REFRESH_MSG_NUM = 45;
}
