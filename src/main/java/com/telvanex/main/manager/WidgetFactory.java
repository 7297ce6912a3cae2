/*
 * Registers a fixed set of string keys, each paired with a fragment or widget class, in a shared
 * InflaterManager, giving that manager a name-to-class table for the screens of the main module.
 * All registration happens inside the private constructor, which runs only from the first
 * getInstance call; until that call the manager has none of these entries. getInstance creates the
 * single instance lazily with double-checked locking, and every later call returns the same
 * object. The only state is the InflaterManager, obtained with the first caller's context.
 */
package com.telvanex.main.manager;

import android.content.Context;

import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.main.fragment.AboutFragment;
import com.telvanex.main.fragment.BarCodeScannerFragment;
import com.telvanex.main.fragment.CommentWidget;
import com.telvanex.main.fragment.ContactListWidget;
import com.telvanex.main.fragment.ContentWidget;
import com.telvanex.main.fragment.CreateEntFragment;
import com.telvanex.main.fragment.CreateEntSucFragment;
import com.telvanex.main.fragment.EntCardWidget;
import com.telvanex.main.fragment.InvcodeJoinEntFragment;
import com.telvanex.main.fragment.InviteFriendFragment;
import com.telvanex.main.fragment.InviteWorkmateFragment;
import com.telvanex.main.fragment.JoinApplyedFragment;
import com.telvanex.main.fragment.JoinEntFragment;
import com.telvanex.main.fragment.JoinEntStatusFragment;
import com.telvanex.main.fragment.LoginWidget;
import com.telvanex.main.fragment.ModiSelfDescFragment;
import com.telvanex.main.fragment.ModifyDefaultServerFragment;
import com.telvanex.main.fragment.ModifyDeptWidget;
import com.telvanex.main.fragment.ModifyDutyWidget;
import com.telvanex.main.fragment.ModifyNickNameFragment;
import com.telvanex.main.fragment.MyTaskFragment;
import com.telvanex.main.fragment.NewMsgNoticeFragment;
import com.telvanex.main.fragment.OrgAddFriendWidget;
import com.telvanex.main.fragment.PersonCardWidget;
import com.telvanex.main.fragment.PersonInfoFragment;
import com.telvanex.main.fragment.PersonalHomeFragment;
import com.telvanex.main.fragment.PublicCardWidget;
import com.telvanex.main.fragment.RegisterWidget;
import com.telvanex.main.fragment.ReloginWidget;
import com.telvanex.main.fragment.ResetPwdFragment;
import com.telvanex.main.fragment.SearchEntFragment;
import com.telvanex.main.fragment.SearchMicroAccountWidget;
import com.telvanex.main.fragment.SelectFriendFragment;
import com.telvanex.main.fragment.SelectLocationInfoWidget;
import com.telvanex.main.fragment.SelectOrgWidget;
import com.telvanex.main.fragment.SelectRosterFragment;
import com.telvanex.main.fragment.SettingFragment;
import com.telvanex.main.fragment.SettingNoticeFragment;
import com.telvanex.main.fragment.TaskTodoNoFragment;
import com.telvanex.main.fragment.TaskTodoYesFragment;
import com.telvanex.main.fragment.ThirdLoginFragment;
import com.telvanex.main.fragment.app.AddCustomerWidget;
import com.telvanex.main.fragment.app.BuildAppWidget;
import com.telvanex.main.fragment.app.BuildCommerceAppWidget;
import com.telvanex.main.fragment.app.BuildReleaseAppWidget;
import com.telvanex.main.fragment.app.BuildTestAppWidget;
import com.telvanex.main.fragment.app.BuyStatusWidget;
import com.telvanex.main.fragment.app.CheckCountWidget;
import com.telvanex.main.fragment.app.CheckInDistanceWidget;
import com.telvanex.main.fragment.app.CheckRecordWidget;
import com.telvanex.main.fragment.app.CheckRuleWidget;
import com.telvanex.main.fragment.app.ColorPickerWidget;
import com.telvanex.main.fragment.app.CompiledResultFooterWidget;
import com.telvanex.main.fragment.app.CompiledResultWidget;
import com.telvanex.main.fragment.app.FinishVisitWidget;
import com.telvanex.main.fragment.app.GetvisitsWidget;
import com.telvanex.main.fragment.app.GuideImgWidget;
import com.telvanex.main.fragment.app.ManageAppWidget;
import com.telvanex.main.fragment.app.MappDetailFooter;
import com.telvanex.main.fragment.app.MyCustomersWidget;
import com.telvanex.main.fragment.app.MyMemberWidget;
import com.telvanex.main.fragment.app.OpenMemberWidget;
import com.telvanex.main.fragment.app.OrgTreeWidget;
import com.telvanex.main.fragment.app.SelectCheckRulewidget;
import com.telvanex.main.fragment.app.SelectDepartmentWidget;
import com.telvanex.main.fragment.app.SelectPortalWidget;
import com.telvanex.main.fragment.app.ThirdPartyWidget;
import com.telvanex.main.fragment.app.VisitCustomerWidget;
import com.telvanex.main.fragment.im.AddFriendFragment;
import com.telvanex.main.fragment.im.GroupInviteFragment;
import com.telvanex.main.fragment.im.GroupListFragment;
import com.telvanex.main.fragment.im.OrgWidget;
import com.telvanex.main.fragment.im.SearchFriendFragment;
import com.telvanex.main.fragment.im.WeContactsFragment;
import com.telvanex.main.fragment.im.microaccount.MicroAccountListFragment;
import com.telvanex.main.fragment.im.microaccount.MicroHistoryMsgWidget;
import com.telvanex.main.fragment.im.microaccount.MicroMessageWidget;
import com.telvanex.main.fragment.msgcenter.MsgCenterFragment;
import com.telvanex.main.fragment.sns.ConversationListFragment;
import com.telvanex.main.fragment.sns.WexinBlogWidget;
import com.telvanex.main.fragment.sns.WexinConvDetailFragment;
import com.telvanex.main.fragment.sns.WexinSendConvFragment;

/**
 * The factory offers no lookup methods of its own; its effect is the registration done during
 * construction, so code that depends on these keys being registered has to call getInstance at
 * least once first.
 */
public class WidgetFactory {
	/**
	 * Declared volatile so that a thread reading a non-null reference outside the lock also sees
	 * the fully constructed object and its completed registrations, not a partly initialized one.
	 */
	private static volatile WidgetFactory sFactory;
	/**
	 * Set once in the constructor and never reassigned; every registerWidget call below goes into
	 * this manager.
	 */
	private InflaterManager mInflaterManager;

	/**
	 * Private so that getInstance is the only way in, and the registrations run only when that
	 * method finds no existing factory.
	 */
	private WidgetFactory(Context context) {
		// Must come before any registration, since each following line dereferences this field; a
		// registerWidget call moved above it would hit a null field.
		this.mInflaterManager = InflaterManager.getInstance(context);
		// Each call passes a class object, not an instance, so no fragment or widget object is
		// constructed during registration.
		this.mInflaterManager.registerWidget("MSGLIST",
				MsgCenterFragment.class);
		this.mInflaterManager.registerWidget("MYSELF",
				PersonInfoFragment.class);
		this.mInflaterManager.registerWidget("FRIENDLIST",
				WeContactsFragment.class);
		this.mInflaterManager.registerWidget("PUBLICLIST",
				MicroAccountListFragment.class);
		this.mInflaterManager.registerWidget("ORGLIST", OrgWidget.class);
		this.mInflaterManager.registerWidget("GROUPLIST",
				GroupListFragment.class);
		this.mInflaterManager.registerWidget("ADDFRIEND",
				AddFriendFragment.class);
		this.mInflaterManager.registerWidget("CREATEGROUP",
				GroupInviteFragment.class);
		this.mInflaterManager.registerWidget("SETTING",
				SettingFragment.class);
		this.mInflaterManager.registerWidget("MYNAMECARD",
				PersonalHomeFragment.class);
		this.mInflaterManager.registerWidget("BLOGLIST",
				ConversationListFragment.class);
		this.mInflaterManager.registerWidget("WEIXINBLOG",
				WexinBlogWidget.class);
		this.mInflaterManager.registerWidget("WEIXINCONVDETAIL",
				WexinConvDetailFragment.class);
		this.mInflaterManager.registerWidget("ADDBLOG",
				WexinSendConvFragment.class);
		this.mInflaterManager.registerWidget("ABOUTUS",
				AboutFragment.class);
		// SETTINGNOTICE and the later SETTING_NOTICE differ only by an underscore but map to
		// different classes, NewMsgNoticeFragment here and SettingNoticeFragment there, so the two
		// keys are not interchangeable.
		this.mInflaterManager.registerWidget("SETTINGNOTICE",
				NewMsgNoticeFragment.class);
		this.mInflaterManager.registerWidget("SCANCODE",
				BarCodeScannerFragment.class);
		this.mInflaterManager.registerWidget("LOGIN", LoginWidget.class);
		this.mInflaterManager.registerWidget("REGISTER", RegisterWidget.class);
		this.mInflaterManager.registerWidget("CREATEENT",
				CreateEntFragment.class);
		this.mInflaterManager.registerWidget("SAVEENT",
				CreateEntSucFragment.class);
		this.mInflaterManager.registerWidget("SEARCH_ENT",
				SearchEntFragment.class);
		this.mInflaterManager.registerWidget("INVCODE_JOIN_ENT",
				InvcodeJoinEntFragment.class);
		this.mInflaterManager.registerWidget("MODISELFDESC",
				ModiSelfDescFragment.class);
		this.mInflaterManager.registerWidget("INVITE_WORKMATE",
				InviteWorkmateFragment.class);
		this.mInflaterManager.registerWidget("INVITE_FRIEND",
				InviteFriendFragment.class);
		this.mInflaterManager.registerWidget("SEARCH_FRIEND",
				SearchFriendFragment.class);
		this.mInflaterManager.registerWidget("JOINAPPLYED",
				JoinApplyedFragment.class);
		this.mInflaterManager.registerWidget("MYTASK", MyTaskFragment.class);
		this.mInflaterManager.registerWidget("TASK_TODO_YES",
				TaskTodoYesFragment.class);
		this.mInflaterManager.registerWidget("TASK_TODO_NO",
				TaskTodoNoFragment.class);
		// The key SINAWEBO maps to ThirdLoginFragment; key text and class name do not always
		// match, so read the class from this table rather than inferring it from the key.
		this.mInflaterManager.registerWidget("SINAWEBO",
				ThirdLoginFragment.class);
		this.mInflaterManager.registerWidget("JOINENT", JoinEntFragment.class);
		this.mInflaterManager.registerWidget("JOINENT_STATUS",
				JoinEntStatusFragment.class);
		this.mInflaterManager.registerWidget("FINDPWD", ResetPwdFragment.class);
		this.mInflaterManager.registerWidget("MODI_DEFAULT_SERVER",
				ModifyDefaultServerFragment.class);
		this.mInflaterManager.registerWidget("SETTING_NOTICE",
				SettingNoticeFragment.class);
		this.mInflaterManager.registerWidget("MODIFYNICKNAME",
				ModifyNickNameFragment.class);
		this.mInflaterManager.registerWidget("MODIFYDEPT",
				ModifyDeptWidget.class);
		this.mInflaterManager.registerWidget("MODIFYDUTY",
				ModifyDutyWidget.class);
		this.mInflaterManager.registerWidget("PUBLICMSGLIST",
				MicroMessageWidget.class);
		this.mInflaterManager.registerWidget("PERCARD",
				PersonCardWidget.class);
		this.mInflaterManager.registerWidget("ENTCARD",
				EntCardWidget.class);
		this.mInflaterManager.registerWidget("PUBLICCARD",
				PublicCardWidget.class);
		this.mInflaterManager.registerWidget("ORGADDFRIEND",
				OrgAddFriendWidget.class);
		this.mInflaterManager.registerWidget("ALLCONTENT",
				ContentWidget.class);
		this.mInflaterManager.registerWidget("SEARCHMICROACCOUNT",
				SearchMicroAccountWidget.class);
		this.mInflaterManager.registerWidget("ADDFRIENDCONTACT",
				ContactListWidget.class);
		this.mInflaterManager.registerWidget("GETVISITS",
				GetvisitsWidget.class);
		this.mInflaterManager.registerWidget("VISITCUSTOMER",
				VisitCustomerWidget.class);

		this.mInflaterManager.registerWidget("FINISH_VISIT",
				FinishVisitWidget.class);
		this.mInflaterManager.registerWidget("CHECKING_RULE",
				CheckRuleWidget.class);

		// CHECKING_RULE and CHECKRULE are separate keys: the first resolves to CheckRuleWidget,
		// this one to SelectCheckRulewidget.
		this.mInflaterManager.registerWidget("CHECKRULE",
				SelectCheckRulewidget.class);
		this.mInflaterManager.registerWidget("CHECKIN",
				CheckInDistanceWidget.class);
		this.mInflaterManager.registerWidget("CHECK_RECORD",
				CheckRecordWidget.class);

		this.mInflaterManager.registerWidget("SELECTLOCATION",
				SelectLocationInfoWidget.class);

		this.mInflaterManager.registerWidget("CHECKCOUNT",
				CheckCountWidget.class);

		this.mInflaterManager.registerWidget("SELECT_ROSTER",
				SelectRosterFragment.class);

		this.mInflaterManager.registerWidget("SELECT_FRIEND",
				SelectFriendFragment.class);

		this.mInflaterManager.registerWidget("MY_CUSTOMERS",
				MyCustomersWidget.class);
		this.mInflaterManager.registerWidget("ADDOREDIT_CUSTOMER",
				AddCustomerWidget.class);

		this.mInflaterManager.registerWidget("PUBLICMSGHISTORY",
				MicroHistoryMsgWidget.class);
		this.mInflaterManager.registerWidget("RELOGIN", ReloginWidget.class);

		// SELECT_ORGUSER and SELECT_ORG both register SelectOrgWidget, so this table makes no
		// distinction between the two keys.
		this.mInflaterManager.registerWidget("SELECT_ORGUSER",
				SelectOrgWidget.class);

		this.mInflaterManager.registerWidget("SELECT_ORG",
				SelectOrgWidget.class);

		this.mInflaterManager.registerWidget("SELECT_DEPT",
				SelectDepartmentWidget.class);

		this.mInflaterManager.registerWidget("BUILD_APP",
				BuildAppWidget.class);

		this.mInflaterManager.registerWidget("MAPP_DETAIL_FOOTER",
				MappDetailFooter.class);
		this.mInflaterManager.registerWidget("SELECT_PORTAL",
				SelectPortalWidget.class);

		this.mInflaterManager.registerWidget("GUIDE_IMG",
				GuideImgWidget.class);
		this.mInflaterManager.registerWidget("BUYSTATUS",
				BuyStatusWidget.class);
		this.mInflaterManager.registerWidget("BUILDAPP_TEST",
				BuildTestAppWidget.class);
		this.mInflaterManager.registerWidget("BUILDAPP_COMMERCE",
				BuildCommerceAppWidget.class);
		this.mInflaterManager.registerWidget("COMPILED_RESULT",
				CompiledResultWidget.class);
		// COMPILED_RESULT and COMPILED_RESULT_FOOT register two distinct classes under separate
		// keys, one for the result widget and one for its footer.
		this.mInflaterManager.registerWidget("COMPILED_RESULT_FOOT",
				CompiledResultFooterWidget.class);
		this.mInflaterManager.registerWidget("MANAGE",
				ManageAppWidget.class);
		
		this.mInflaterManager.registerWidget("THIRDPARTY",
				ThirdPartyWidget.class);

		this.mInflaterManager.registerWidget("MYMEMBER",
				MyMemberWidget.class);

		this.mInflaterManager.registerWidget("OPEN_MEMBER",
				OpenMemberWidget.class);

		// BUILD2 is the key for BuildReleaseAppWidget, while BUILD_APP, BUILDAPP_TEST and
		// BUILDAPP_COMMERCE each name a different build widget; the spelling of these keys is not
		// uniform, so a caller has to use the key exactly as written here.
		this.mInflaterManager.registerWidget("BUILD2",
				BuildReleaseAppWidget.class);

		this.mInflaterManager.registerWidget("COLORPICKER",
				ColorPickerWidget.class);

		this.mInflaterManager.registerWidget("ORGTREE",
				OrgTreeWidget.class);

		// All keys registered in this constructor are distinct strings; how InflaterManager treats
		// a repeated key is decided there, not here, so an entry appended below needs a key not
		// already used above.
		this.mInflaterManager.registerWidget("COMMENT",
				CommentWidget.class);

	}

	/**
	 * Returns the one shared factory, creating it on first use. The context matters only on that
	 * first call, when it is handed to InflaterManager.getInstance; later calls return the
	 * existing object and never read their argument.
	 */
	public static WidgetFactory getInstance(Context context) {
		// The unlocked check keeps the common path, where the factory already exists, free of
		// synchronization.
		if (sFactory == null) {
			// Locking on the class object serializes threads that both saw null, so only one of
			// them runs the constructor.
			synchronized (WidgetFactory.class) {
				// Rechecked inside the lock so registrations are not repeated. Example: threads A
				// and B both pass the outer check; A enters, constructs and leaves; B then enters,
				// finds the field set, skips construction and returns A's instance.
				if (sFactory == null) {
					// The reference is assigned only after the constructor has finished every
					// registration, and the volatile field keeps threads doing the unlocked check
					// from seeing it earlier.
					sFactory = new WidgetFactory(context);
				}
			}
		}
		// Always non-null here: if the constructor throws, the exception leaves getInstance before
		// this line and sFactory stays null, so a later call tries construction again.
		return sFactory;
	}
}
