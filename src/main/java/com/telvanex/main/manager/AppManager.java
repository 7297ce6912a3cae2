/*
 * Sets up and tears down the per-login state of the app as a single shared instance. The
 * constructor registers every DAO on the SQLite database, has the contact, SNS, popup, role,
 * chat-group and enterprise-apply managers load their data through those DAOs, converts the roster
 * JSON held in the login settings, and then loads the show-number mappings. Two static methods
 * subscribe listeners: one for raw XMPP packets, keyed by extension element and namespace, and one
 * for business messages, keyed by caption, type or body filters, ending with a catch-all that
 * takes whatever none of the others match. The login settings are static, so setLoginSettings must
 * run before the first getInstance for roster data to be converted. clearup resets the login
 * settings and the sub-managers and drops the instance, so the next getInstance builds a fresh
 * one.
 */
package com.telvanex.main.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.PacketListenerManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.manager.ShowNumManager;
import com.telvanex.framework.mapp.ShowNumMapping;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.data.dao.JoinEntApplyDao;
import com.telvanex.main.data.dao.RolesDao;
import com.telvanex.main.data.dao.ShowNumMappingDao;
import com.telvanex.main.data.dao.VersionDao;
import com.telvanex.main.data.dao.im.DepartmentDao;
import com.telvanex.main.data.dao.im.EmployeeDao;
import com.telvanex.main.data.dao.im.GroupMemberDao;
import com.telvanex.main.data.dao.im.ImChatGroupDao;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.im.ImReceivedMessageDao;
import com.telvanex.main.data.dao.im.ImWeContactDao;
import com.telvanex.main.data.dao.im.ImWeContactGroupDao;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.data.dao.im.MicroAccountMenuDao;
import com.telvanex.main.data.dao.msgcenter.BusinessButtonDao;
import com.telvanex.main.data.dao.msgcenter.BusinessMessageDao;
import com.telvanex.main.data.dao.msgcenter.GroupMsgSetDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.data.dao.msgcenter.ValidButtonDao;
import com.telvanex.main.data.dao.msgcenter.ValidMessageDao;
import com.telvanex.main.data.dao.sns.RecentlyCircleStaffsDao;
import com.telvanex.main.data.dao.sns.StaffTagDao;
import com.telvanex.main.data.dao.sns.WeAtMeDao;
import com.telvanex.main.data.dao.sns.WeAttachDao;
import com.telvanex.main.data.dao.sns.WeCircleDao;
import com.telvanex.main.data.dao.sns.WeConvCopyDao;
import com.telvanex.main.data.dao.sns.WeConvDao;
import com.telvanex.main.data.dao.sns.WeLikeDao;
import com.telvanex.main.data.dao.sns.WeReplyDao;
import com.telvanex.main.data.dao.sns.WeStaffAttenDao;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.data.dao.sns.WeStaffObjDao;
import com.telvanex.main.data.dao.sns.WeTogetherDao;
import com.telvanex.main.data.dao.sns.WeTogetherStaffDao;
import com.telvanex.main.data.dao.sns.WeVoteDao;
import com.telvanex.main.data.dao.sns.WeVoteOptionDao;
import com.telvanex.main.listener.business.AllBusinessMessageListener;
import com.telvanex.main.listener.business.AppCompileListener;
import com.telvanex.main.listener.business.AppPublishListener;
import com.telvanex.main.listener.business.AppSubscribeListener;
import com.telvanex.main.listener.business.AppTestListener;
import com.telvanex.main.listener.business.ConvDeleteListener;
import com.telvanex.main.listener.business.CustomListener;
import com.telvanex.main.listener.business.DeptChangeListener;
import com.telvanex.main.listener.business.DeptMemberChangeListener;
import com.telvanex.main.listener.business.EditDeptListener;
import com.telvanex.main.listener.business.EntCreateListener;
import com.telvanex.main.listener.business.GroupChangeInfoListener;
import com.telvanex.main.listener.business.GroupChangeLogoListener;
import com.telvanex.main.listener.business.IdentifyAuthListener;
import com.telvanex.main.listener.business.JoinAgreeListener;
import com.telvanex.main.listener.business.JoinApplyListener;
import com.telvanex.main.listener.business.JoinRejectListener;
import com.telvanex.main.listener.business.MessageRevokeListener;
import com.telvanex.main.listener.business.NewTrendListener;
import com.telvanex.main.listener.business.PasswordChangeListener;
import com.telvanex.main.listener.business.PortalPublishListener;
import com.telvanex.main.listener.business.RemoveApplyListener;
import com.telvanex.main.listener.business.StaffChangeInfoListener;
import com.telvanex.main.listener.business.TogetherAttentionListener;
import com.telvanex.main.listener.business.filter.BMAndFilter;
import com.telvanex.main.listener.business.filter.BMBodyFilter;
import com.telvanex.main.listener.business.filter.BMCaptionFilter;
import com.telvanex.main.listener.business.filter.BMNotFilter;
import com.telvanex.main.listener.business.filter.BMOrFilter;
import com.telvanex.main.listener.business.filter.BMTypeFilter;
import com.telvanex.main.listener.packet.BusinessMessageListener;
import com.telvanex.main.listener.packet.DeleteGroupListener;
import com.telvanex.main.listener.packet.FafaMsgListener;
import com.telvanex.main.listener.packet.FriendMessageListener;
import com.telvanex.main.listener.packet.GroupInfoListener;
import com.telvanex.main.listener.packet.GroupMemberListener;
import com.telvanex.main.listener.packet.GroupMessageListener;
import com.telvanex.main.listener.packet.PresenceListener;
import com.telvanex.main.listener.packet.SingleMessageListener;
import com.telvanex.main.listener.packet.StreamInitiationListener;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.manager.sns.ConvManager;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.sns.StaffFull;

import java.util.List;

import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The login settings and the instance are static and separate, so the instance getters below read
 * whatever settings are current, not the ones seen at construction.
 */
public class AppManager {
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a reference to a
	 * half-built instance.
	 */
	private static volatile AppManager mAppManager = null;
	/**
	 * Written by setLoginSettings, read by the constructor and the getters, and set back to null
	 * by clearup; the instance getters throw NullPointerException while it is null.
	 */
	private static volatile LoginSettings mLoginSettings;
	/**
	 * Holds the context passed to the first getInstance call that built this instance; contexts
	 * passed on later calls are ignored.
	 */
	private Context mContext;
	public static volatile boolean mDelayNotify = false;

	/**
	 * The DAOs must be registered before any manager's loadFromDB or the query at the end, because
	 * those loads read through the registered DAOs.
	 */
	private AppManager(Context context) {
		mContext = context;

		// The database handle comes from the app component's SQLiteManager, while registerDbDao
		// registers the DAOs on the one returned by SQLiteManager.getInstance(mContext).
		SQLiteManager sqm = WeApp.getComponent().getSQLiteManager();
		registerDbDao(sqm.getSQLiteDatabase());

		// Called only for its side effect of creating the organisation-node manager; the returned
		// instance is discarded.
		OrganNodeManager.getInstance(mContext);// 初始化

		SnsManager.getInstance(mContext).loadSnsCircles(); // SNS
		PopupManager.getInstance(mContext).loadFromDB(); // 气泡消息
		WeContactsManager.getInstance(mContext).loadFromDB(sqm); // 通信录
		RoleManager.getInstance(mContext).loadFromDB(sqm); // 角色
		ChatGroupManager.getInstance(mContext).loadFromDB(sqm); // 群组
		EntApplyManager.getInstance(mContext).loadFromDB(); // 代办消息

		// Roster entries are converted only when login settings were set before construction; if
		// they are set later, this step is skipped for this instance.
		if (mLoginSettings != null && mLoginSettings.getRosterData() != null) {
			JSONArray ja = mLoginSettings.getRosterData();
			int length = ja.length();
			JSONObject jo;
			for (int i = 0; i < length; i++) {
				// optJSONObject yields null for entries that are not JSON objects, so such
				// entries, for example a bare string or number in the array, are skipped and do
				// not stop the loop.
				jo = ja.optJSONObject(i);
				if (jo != null)
					SnsUtil.converStaffFullObj(jo);
			}

		}
		
		// Reads through the ShowNumMappingDao registered above and passes the list straight to
		// ShowNumManager; the cast is unchecked, so the DAO's query must return ShowNumMapping
		// rows.
		List<ShowNumMapping> snms = (List<ShowNumMapping>) sqm.query(ShowNumMappingDao.class, null, null);
		ShowNumManager.getInstance(mContext).addShowNumMapping(snms);

	}

	/**
	 * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
	 * second test inside the lock stops two threads that raced past the first test from both
	 * running the costly constructor.
	 */
	public static AppManager getInstance(Context context) {
		if (mAppManager == null) {
			synchronized (AppManager.class) {
				if (mAppManager == null) {
					mAppManager = new AppManager(context);
				}
			}
		}
		return mAppManager;
	}

	public static LoginSettings getLoginSettings() {
		return mLoginSettings;
	}

	/**
	 * Must precede the first getInstance call, because the constructor reads these settings only
	 * once to convert the roster.
	 */
	public static void setLoginSettings(LoginSettings loginSettings) {
		mLoginSettings = loginSettings;
	}

	/**
	 * Each call creates new listener objects and adds them again, so this is meant to run once per
	 * connection setup. The filters are independent: a chat-type message that also carries one of
	 * the extensions below satisfies two filters.
	 */
	public static void registerPacketListener() {
		PacketListenerManager packetManager = PacketListenerManager
				.getInstance();

		// Matches the "si" element in the standard XMPP stream-initiation namespace used to offer
		// file transfers.
		PacketFilter sifilter = new PacketExtensionFilter("si",
				"http://jabber.org/protocol/si");
		packetManager.addPacketListener(new StreamInitiationListener(),
				sifilter);

		// Matches on the message type alone, not on any extension, so every one-to-one chat
		// message passes this filter.
		PacketFilter singleMessageFilter = new MessageTypeFilter(
				Message.Type.chat);
		packetManager.addPacketListener(new SingleMessageListener(),
				singleMessageFilter);

		// The group namespace is shared by four filters here (groupchat, groupinfo, deletegroup,
		// groupmember); the element name is what tells them apart.
		PacketFilter groupMessageFilter = new PacketExtensionFilter("groupchat",
				"http://im.fafacn.com/namespace/group");
		packetManager.addPacketListener(new GroupMessageListener(),
				groupMessageFilter);

		PacketFilter fafamsgFilter = new PacketExtensionFilter("fafamsg",
				"http://im.fafacn.com/namespace/message");
		packetManager.addPacketListener(new FafaMsgListener(), fafamsgFilter);

		PacketFilter friendFilter = new PacketExtensionFilter("friend",
				"http://im.fafacn.com/namespace/employee");
		packetManager.addPacketListener(new FriendMessageListener(),
				friendFilter);

		// Presence监听
		packetManager.addPacketListener(new PresenceListener(),
				new PacketTypeFilter(Presence.class));

		// Packets carrying the business element go to BusinessMessageListener; the caption and
		// type filters in registerBMListener are a separate layer on the BMListenerManager.
		PacketFilter filter = new PacketExtensionFilter("business",
				"http://im.fafacn.com/namespace/business");
		packetManager.addPacketListener(new BusinessMessageListener(), filter);

		// 微群组创建成功
		PacketFilter groupinfoFilter = new PacketExtensionFilter("groupinfo",
				"http://im.fafacn.com/namespace/group");
		packetManager.addPacketListener(new GroupInfoListener(), groupinfoFilter);

		PacketFilter deleteGroupFilter = new PacketExtensionFilter(
				"deletegroup", "http://im.fafacn.com/namespace/group");
		packetManager.addPacketListener(new DeleteGroupListener(), deleteGroupFilter);

		PacketFilter groupMemberFilter = new PacketExtensionFilter(
				"groupmember", "http://im.fafacn.com/namespace/group");
		packetManager
				.addPacketListener(new GroupMemberListener(), groupMemberFilter);
	}

	/**
	 * Registers business-message listeners. A caption filter keys on the message caption, a type
	 * filter on its type, and the body filter on its body; BMOrFilter matches when any added
	 * filter does, and BMAndFilter when all do. Each filter built here must also be negated in the
	 * catch-all at the end, or matching messages reach both its own listener and
	 * AllBusinessMessageListener.
	 */
	public static void registerBMListener() {
		BMListenerManager bmListenerManager = BMListenerManager.getInstance();

		/** 员工信息变更 **/
		BMCaptionFilter staffInfoChange = new BMCaptionFilter("staff-changeinfo");
		bmListenerManager.addPacketListener(new StaffChangeInfoListener(), staffInfoChange);

		/** 群组信息变更 **/
		BMOrFilter gInfo = new BMOrFilter();
		gInfo.addFilter(new BMCaptionFilter("group_addmember"));//群组添加成员
		gInfo.addFilter(new BMCaptionFilter("add_defaultgroup"));//被加入默认群组
		gInfo.addFilter(new BMCaptionFilter("dismiss_group"));//群组解散
		gInfo.addFilter(new BMCaptionFilter("del_groupmember"));//群组删除成员
		gInfo.addFilter(new BMCaptionFilter("set_maxnumber"));//群组修改最大成员人数
		gInfo.addFilter(new BMCaptionFilter("edit_groupmember"));//编辑群组成员
		gInfo.addFilter(new BMCaptionFilter("set_manager"));//修改群组管理员
		gInfo.addFilter(new BMCaptionFilter("cancel_manager"));//取消群组管理员
		bmListenerManager.addPacketListener(new GroupChangeInfoListener(), gInfo);

		/** 企业认证 **/
		BMTypeFilter identifyAuth = new BMTypeFilter("eno-identify-auth");
		bmListenerManager.addPacketListener(new IdentifyAuthListener(), identifyAuth);

		/** 密码变更 **/
		BMCaptionFilter passwordChange = new BMCaptionFilter("staff-changepasswod");
		bmListenerManager.addPacketListener(new PasswordChangeListener(), passwordChange);

		/** 程序编制完成 **/
		BMCaptionFilter appTest = new BMCaptionFilter("app_test");
		bmListenerManager.addPacketListener(new AppTestListener(), appTest);

		/** 程序发布 **/
		BMTypeFilter bmTypeSysMsg = new BMTypeFilter("system-message");
		// This system-message type filter is reused in five AND filters below, so, for example, an
		// "app_publish" caption counts only when the type is "system-message" as well.
		BMCaptionFilter bmCaptionApp = new BMCaptionFilter("app_publish");
		BMAndFilter bmAndAppPublish = new BMAndFilter(bmTypeSysMsg, bmCaptionApp);
		bmListenerManager.addPacketListener(new AppPublishListener(), bmAndAppPublish);


		/** 门户发布 **/
		BMCaptionFilter bmCaptionAppPort = new BMCaptionFilter("portal_publish");
		BMAndFilter bmAndPortPublish = new BMAndFilter(bmTypeSysMsg, bmCaptionAppPort);
		bmListenerManager.addPacketListener(new PortalPublishListener(), bmAndPortPublish);

		/** 群组头像变更 **/
		BMCaptionFilter groupChangeLogo = new BMCaptionFilter("group-changelogo");
		BMAndFilter bmAndGroupChangeLogo = new BMAndFilter(bmTypeSysMsg, groupChangeLogo);
		bmListenerManager.addPacketListener(new GroupChangeLogoListener(), bmAndGroupChangeLogo);

		/** 一起关注 **/
		BMBodyFilter bmContainsTogeterAttention = new BMBodyFilter("together-attention");
		BMAndFilter bmAndTogetherAttention = new BMAndFilter(bmTypeSysMsg, bmContainsTogeterAttention);
		bmListenerManager.addPacketListener(new TogetherAttentionListener(), bmAndTogetherAttention);

		/** 消息撤回 **/
		BMCaptionFilter messageRecall = new BMCaptionFilter("message_revoke");
		BMAndFilter bmAndMessageRecall = new BMAndFilter(bmTypeSysMsg, messageRecall);
		bmListenerManager.addPacketListener(new MessageRevokeListener(), bmAndMessageRecall);

		/** 动态删除 **/
		BMCaptionFilter delDynamic = new BMCaptionFilter("del_dynamic");
		BMAndFilter bmAndDelDynamic = new BMAndFilter(bmTypeSysMsg, delDynamic);
		bmListenerManager.addPacketListener(new ConvDeleteListener(), bmAndDelDynamic);

		/** 新动态 **/
		BMOrFilter bmNewTrend = new BMOrFilter();
		bmNewTrend.addFilter(new BMTypeFilter("group_newtrend"));// 群组动态
		bmNewTrend.addFilter(new BMTypeFilter("circle_newtrend"));// 圈子动态
		bmNewTrend.addFilter(new BMTypeFilter("private_newtrend"));// 私人动态
		bmListenerManager.addPacketListener(new NewTrendListener(), bmNewTrend);

		/** 加入企业申请 **/
		BMCaptionFilter joinApply = new BMCaptionFilter("enterprise_joinapply");
		bmListenerManager.addPacketListener(new JoinApplyListener(), joinApply);

		/** 加入企业同意 **/
		BMCaptionFilter joinagree = new BMCaptionFilter("enterprise_joinagree");
		bmListenerManager.addPacketListener(new JoinAgreeListener(), joinagree);

		/** 加入企业拒绝 **/
		BMCaptionFilter joinreject = new BMCaptionFilter("enterprise_joinreject");
		bmListenerManager.addPacketListener(new JoinRejectListener(), joinreject);

		/** 取消企业申请 **/
		BMCaptionFilter removeapply = new BMCaptionFilter("enterprise_removeapply");
		bmListenerManager.addPacketListener(new RemoveApplyListener(), removeapply);

		/** 企业创建 **/
		BMCaptionFilter entCreate = new BMCaptionFilter("enterprise_create");
		bmListenerManager.addPacketListener(new EntCreateListener(), entCreate);

		/** 版本更新提示 **/
		BMCaptionFilter newversionIos = new BMCaptionFilter("newversion_Ios");

		/** 加入圈子 **/
		BMCaptionFilter circleAddmember = new BMCaptionFilter("circle_addmember");

		/** 日程参与等 **/
		BMCaptionFilter addMeetingmember = new BMCaptionFilter("add_meetingmember");

		/** 生日祝福 **/
		BMCaptionFilter deptFriend = new BMCaptionFilter("dept_friend");

		/**部门树节点人员操作**/
		BMOrFilter deptMemberChangeFilter = new BMOrFilter();
		// Staff joining, leaving or moving department go to one listener, while department create
		// or remove (below) and edit go to two others.
		deptMemberChangeFilter.addFilter(new BMCaptionFilter("newstaff"));
		deptMemberChangeFilter.addFilter(new BMCaptionFilter("removeStaff"));
		deptMemberChangeFilter.addFilter(new BMCaptionFilter("staff-changedept"));
		bmListenerManager.addPacketListener(new DeptMemberChangeListener(), deptMemberChangeFilter);

		/**部门树节点增删改**/
		BMOrFilter deptChangeFilter = new BMOrFilter();
		deptChangeFilter.addFilter(new BMCaptionFilter("createDept"));
		deptChangeFilter.addFilter(new BMCaptionFilter("removeDept"));
		bmListenerManager.addPacketListener(new DeptChangeListener(), deptChangeFilter);

		BMCaptionFilter editDept = new BMCaptionFilter("editDept");
		bmListenerManager.addPacketListener(new EditDeptListener(), editDept);

		//应用订阅
		BMOrFilter appSub = new BMOrFilter();
		appSub.addFilter(new BMCaptionFilter("appcenter_p_subscribed"));
		appSub.addFilter(new BMCaptionFilter("appcenter_p_unsubscribe"));
		bmListenerManager.addPacketListener(new AppSubscribeListener(), appSub);

		//自定义消息处理
		bmListenerManager.addPacketListener(new CustomListener(), new BMTypeFilter("custom"));

		//更新订阅应用
		BMCaptionFilter appcompiled = new BMCaptionFilter("appcompile");
		// Unlike the other listeners, this one is a shared instance taken from getInstance, so
		// calling this method again adds that same object again rather than a new one.
		bmListenerManager.addPacketListener(AppCompileListener.getInstance(), appcompiled);


		/************  other items, please don't add packet listener ************/
		// 其余未被上面处理的业务消息
		BMAndFilter notFilter = new BMAndFilter();
		// The catch-all is an AND of negations: it matches a message only if it matches none of
		// the listed filters. For example, caption "app_publish" with type "system-message" fails
		// NOT(bmAndAppPublish) and is kept out, but the same caption with another type passes it
		// and, unless some other entry matches, reaches AllBusinessMessageListener.
		notFilter.addFilter(new BMNotFilter(staffInfoChange));
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("group_addmember")));
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("add_defaultgroup")));
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("del_groupmember")));
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("set_maxnumber")));
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("edit_groupmember")));
		// "edit_groupinfo" is negated here but is not among gInfo's captions, so a message with
		// that caption matches none of the filters registered in this method.
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("edit_groupinfo")));
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("dismiss_group")));
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("set_manager")));
		notFilter.addFilter(new BMNotFilter(new BMCaptionFilter("cancel_manager")));

		// The custom type is negated through a new filter equal to the one registered for
		// CustomListener, since that filter was not kept in a variable.
		notFilter.addFilter(new BMNotFilter(new BMTypeFilter("custom")));

		notFilter.addFilter(new BMNotFilter(identifyAuth));
		notFilter.addFilter(new BMNotFilter(passwordChange));
		notFilter.addFilter(new BMNotFilter(appTest));
		notFilter.addFilter(new BMNotFilter(bmAndAppPublish));
		notFilter.addFilter(new BMNotFilter(bmAndPortPublish));
		notFilter.addFilter(new BMNotFilter(bmAndGroupChangeLogo));
		notFilter.addFilter(new BMNotFilter(bmAndTogetherAttention));
		notFilter.addFilter(new BMNotFilter(bmNewTrend));

		// These four filters have no listener of their own; they are built only so the catch-all
		// excludes them, so messages with these captions reach no listener registered in this
		// method.
		notFilter.addFilter(new BMNotFilter(newversionIos));
		notFilter.addFilter(new BMNotFilter(circleAddmember));
		notFilter.addFilter(new BMNotFilter(addMeetingmember));
		notFilter.addFilter(new BMNotFilter(deptFriend));

		notFilter.addFilter(new BMNotFilter(bmAndMessageRecall));

		notFilter.addFilter(new BMNotFilter(joinApply));
		notFilter.addFilter(new BMNotFilter(joinagree));
		notFilter.addFilter(new BMNotFilter(joinreject));
		notFilter.addFilter(new BMNotFilter(removeapply));
		notFilter.addFilter(new BMNotFilter(entCreate));
		notFilter.addFilter(new BMNotFilter(bmAndDelDynamic));

		notFilter.addFilter(new BMNotFilter(deptMemberChangeFilter));
		notFilter.addFilter(new BMNotFilter(deptChangeFilter));
		notFilter.addFilter(new BMNotFilter(editDept));
		notFilter.addFilter(new BMNotFilter(appSub));
		notFilter.addFilter(new BMNotFilter(appcompiled));
		// Listeners are added in order, with the catch-all last; its filter is built only from
		// filters created earlier in this method.
		bmListenerManager.addPacketListener(new AllBusinessMessageListener(), notFilter);

	}

	/**
	 * Clears the login settings first, then each sub-manager's cached state, and finally drops the
	 * instance, so the next getInstance rebuilds everything from the database. Listeners added by
	 * the two register methods are not removed here.
	 */
	public static void clearup() {
		// 未连接的状态
		mLoginSettings = null;
		ChatGroupManager.clearup();
		OrganNodeManager.clearup();
		WeContactsManager.clearup();
		PopupManager.clearup();
		SnsManager.clearup();
		EntApplyManager.clearup();
		// MappManager is reached through its instance with the application context, unlike the
		// static clearup calls around it.
		MappManager.getInstance(WeApp.get()).cleanup();
		ConvManager.clearup();
		mAppManager = null;
	}

	/**
	 * Dereferences the static login settings, so this and the three getters below throw
	 * NullPointerException after clearup or before setLoginSettings.
	 */
	public String getLoginAccount() {
		return mLoginSettings.getStaffFull().getLoginAccount();
	}
	
	public StaffFull getStaffFull(){
		return mLoginSettings.getStaffFull();
	}
	
	/**
	 * parseBareAddress drops the resource part of the JID, turning "user@host/res" into
	 * "user@host".
	 */
	public String getBareAddress(){
		return StringUtils.parseBareAddress(mLoginSettings.getJid());
	}

	public String getJid(){
		return mLoginSettings.getJid();
	}
	/**
	 * 注册全部DAO
	 */
	private void registerDbDao(SQLiteDatabase sqLiteDatabase) {
		// Every DAO is built on the same database handle passed in by the constructor.
		// ShowNumMappingDao is registered last here, but still before the constructor queries it.
		SQLiteManager sqLiteManager = SQLiteManager.getInstance(mContext);
		sqLiteManager.registerDao(new DepartmentDao(sqLiteDatabase));
		sqLiteManager.registerDao(new EmployeeDao(sqLiteDatabase));
		sqLiteManager.registerDao(new GroupMemberDao(sqLiteDatabase));
		sqLiteManager.registerDao(new ImChatGroupDao(sqLiteDatabase));
		sqLiteManager.registerDao(new ImMessageDao(sqLiteDatabase));
		sqLiteManager.registerDao(new ImWeContactDao(sqLiteDatabase));
		sqLiteManager.registerDao(new ImWeContactGroupDao(sqLiteDatabase));
		sqLiteManager.registerDao(new MicroAccountDao(sqLiteDatabase));
		sqLiteManager.registerDao(new MicroAccountMenuDao(sqLiteDatabase));
		sqLiteManager.registerDao(new BusinessButtonDao(sqLiteDatabase));
		sqLiteManager.registerDao(new BusinessMessageDao(sqLiteDatabase));
		sqLiteManager.registerDao(new PopupDao(sqLiteDatabase));
		sqLiteManager.registerDao(new ValidButtonDao(sqLiteDatabase));
		sqLiteManager.registerDao(new ValidMessageDao(sqLiteDatabase));
		sqLiteManager.registerDao(new RecentlyCircleStaffsDao(sqLiteDatabase));
		sqLiteManager.registerDao(new StaffTagDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeAtMeDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeAttachDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeCircleDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeConvCopyDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeConvDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeLikeDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeReplyDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeStaffAttenDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeStaffDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeStaffObjDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeTogetherDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeTogetherStaffDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeVoteDao(sqLiteDatabase));
		sqLiteManager.registerDao(new WeVoteOptionDao(sqLiteDatabase));
		sqLiteManager.registerDao(new RolesDao(sqLiteDatabase));
		sqLiteManager.registerDao(new VersionDao(sqLiteDatabase));
		sqLiteManager.registerDao(new GroupMsgSetDao(sqLiteDatabase));
		sqLiteManager.registerDao(new ImReceivedMessageDao(sqLiteDatabase));
		sqLiteManager.registerDao(new JoinEntApplyDao(sqLiteDatabase));
		sqLiteManager.registerDao(new ShowNumMappingDao(sqLiteDatabase));
	}
}
