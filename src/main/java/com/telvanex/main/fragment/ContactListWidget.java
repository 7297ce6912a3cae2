/*
 * Lists the device's phone contacts whose numbers are eleven digits starting with 1. It then asks
 * a data source which of those numbers belong to registered accounts and fills the account details
 * into the matching rows. initView builds the adapter from the widget's child components, and
 * onActivityCreated starts getContactList. getContactList reads the contacts on a pooled thread,
 * then on the UI thread fills the adapter and passes the comma-joined numbers to queryAccount,
 * which loads the data source through the injected presenter. Results reach dealResult through
 * onCached or onRespond, and row buttons come back to onClick to add a friend, send an invite over
 * HTTP or open a chat.
 */
package com.telvanex.main.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.PhoneContactAdapter;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.PhoneContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ContactListWidget extends WeWidget implements GetDsMvpView {

	/**
	 * The inviteType value under which an invite must carry a numeric invite code.
	 */
	public static final String TYPE_WORK_MATE = "workmate";

	private PhoneContactAdapter adapter;

	private ListView lvContact;

	private BaseActivity activity;

	private TextView mobilesView;

	/**
	 * Read from this function's parameter bundle in initView; stays null when no bundle was
	 * stored.
	 */
	private String inviteType;

	private String inviteCode;

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		activity = (BaseActivity) getActivity();
		// The child components are handed to the adapter keyed by their "id" attribute, so a later
		// component with the same id replaces an earlier one.
		Component[] widgetcustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for (Component cmp : widgetcustoms) {
			cmp.setAppId(mAppId);
			components.put(cmp.getAttribute("id"), cmp);
		}

		Bundle bundle = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
		if (bundle != null) {
			inviteType = bundle.getString("invite_type");
			inviteCode = bundle.getString("invite_code");
		}
		// Looked up in the activity, not in this widget's own view; queryAccount writes the joined
		// number list into it before loading.
		mobilesView = (TextView) activity.findViewById(Utils.generateId("mobiles"));
		lvContact = (ListView) findViewById(R.id.lvContact);
		adapter = new PhoneContactAdapter(getActivity(), components);
		lvContact.setAdapter(adapter);
		// Row buttons report to this widget's onClick, which tells them apart by generated id and
		// reads the row's PhoneContact from the view tag.
		adapter.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		super.onClick(v);
		if (v.getId() == Utils.generateId("add")) {
			final PhoneContact phoneContact = (PhoneContact)v.getTag();
			// The jid used here is the one dealResult copied in when this contact's number matched
			// an account.
			WeContactsManager.getInstance(getActivity()).addFriend(phoneContact.getJid(), "", "", null);
		} else if (v.getId() == Utils.generateId("invite")) {
			final PhoneContact phoneContact = (PhoneContact)v.getTag();
			final LoginSettings ls = AppManager.getLoginSettings();
			final DsParam.Factory builder = new DsParam.Factory();
			builder.add("mobile_num", phoneContact.getPhoneNumber())
				   .add("login_account", ls.getStaffFull().getLoginAccount())
				   .add("nick_name", ls.getStaffFull().getNickName())
				   .add("ename", ls.getStaffFull().getEname())
				   .add("eno", ls.getStaffFull().getEno());

			if (TYPE_WORK_MATE.equals(inviteType)) {
				// A workmate invite needs a code made only of digits; isEmpty rejects null and "",
				// and the regex rejects a code such as "12a", which shows a toast and sends
				// nothing.
				if (TextUtils.isEmpty(inviteCode) || !inviteCode.matches("^[0-9]*$")) {
					activity.toast(getString(R.string.txt_first_get_invite_code));
					return;
				}

				builder.add("invite_code", inviteCode);
			}

			// The button stays disabled until onHttpFinish, so a second tap cannot send the same
			// invite while the request is pending.
			setEnabled(v, false);

			IHttpResponse response = new IHttpResponse() {

				@Override
				public void onHttpStart() {
				}

				@Override
				public void onHttpSuccess(JSONObject response) {
					closeProgressDialog();
					// The callback can arrive after the widget has been detached, and getString
					// needs an attached fragment, so the toast is skipped in that case.
					if (isAdded()) {
						activity.toast(getString(R.string.txt_invite_success));
					}
				}

				@Override
				public void onHttpFailure(JSONObject response) {
					if (isAdded()) {
						if (response != null) {
							String msg = response.optString("msg");
							// The server's "msg" is shown when present; a blank message or a null
							// response falls back to the network hint.
							if (!WeUtils.isEmptyOrNull(msg)) {
								activity.toast(msg);
							} else {
								activity.toast(getString(R.string.txt_data_upload_los_check_net));
							}
						} else {
							activity.toast(getString(R.string.txt_data_upload_los_check_net));
						}
					}
					closeProgressDialog();
				}

				@Override
				public void onHttpFinish() {
					setEnabled(v, true);
				}
			};

			RestClientHelper.post(builder.create(), "/interface/addresslist/invitebymobi", response);
		} else if (v.getId() == Utils.generateId("chat")) {
			final PhoneContact phoneContact = (PhoneContact)v.getTag();
			Intent intent = new Intent(activity, ChatSingleActivity.class);
			// The chat is keyed by the bare address, so any resource part after "/" in the jid is
			// dropped.
			intent.putExtra("chat_id", StringUtils.parseBareAddress(phoneContact.getJid()));
			intent.putExtra("chat_name", phoneContact.getNickName());
	        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.widget_contact_list;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loading starts here because initView has already created the adapter that the loaded
		// rows go into.
		getContactList();
	}

	private void getContactList() {
		// The contacts query runs on a cached pool thread so it does not block the UI; the adapter
		// is only changed inside runOnUiThread.
		ThreadPoolHelper.getInstance().execInCached(new Runnable() {
			@Override
			public void run() {
				Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
				String[] PHONES_PROJECTION = new String[] {
					Phone.NUMBER,
					Phone.DISPLAY_NAME,
					Phone.PHOTO_ID,
					Phone.CONTACT_ID
				};

				Cursor cs = null;
				boolean flag = false;
				Cursor pinyinCs = null;
				try {
					cs = activity.getContentResolver().query(uri, PHONES_PROJECTION, null, null, null);
					if (cs != null) {
						final List<PhoneContact> list = new ArrayList<>();
						final StringBuilder sb = new StringBuilder();
						final Set<String> phones = new HashSet<>();
						while (cs.moveToNext()) {
							String phoneNumber = cs.getString(cs.getColumnIndex(Phone.NUMBER));
							if (phoneNumber == null) {
								continue;
							}
							// Dashes and spaces are stripped first, so "138-0013 8000" becomes
							// "13800138000" and then passes the eleven-digit rule.
							phoneNumber = phoneNumber.replaceAll("-", "").replaceAll(" ", "");
							// Numbers that are not a 1 followed by ten digits are skipped, and the
							// phones set keeps only the first row for a number, so a number stored
							// under two contacts appears once.
							if (!WeUtils.regex(phoneNumber, "^1[0-9]{10}$") || phones.contains(phoneNumber)) {
								continue;
							}

							phones.add(phoneNumber);
							// Each number is followed by a comma; the trailing one is trimmed on
							// the UI thread before the query.
							sb.append(phoneNumber).append(",");

							PhoneContact phoneContact = new PhoneContact();
							String id = cs.getString(cs.getColumnIndex(Phone.CONTACT_ID));
							phoneContact.setId(id);
							phoneContact.setDisplayName(cs.getString(cs.getColumnIndex(Phone.DISPLAY_NAME)));
							phoneContact.setPhotoId(cs.getLong(cs.getColumnIndex(Phone.PHOTO_ID)));
							phoneContact.setPhoneNumber(phoneNumber);
							list.add(phoneContact);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								adapter.replaceAll(list);
								adapter.notifyDataSetChanged();
								// Drops the last comma, so "a,b," becomes "a,b"; when no number
								// passed the filter, sb is empty, lastIndex is -1, and
								// queryAccount receives "" and does nothing.
								int lastIndex = sb.lastIndexOf(",");
								if (lastIndex >= 0) {
									sb.delete(lastIndex, sb.length());
								}
								queryAccount(sb.toString());
							}
						});
					}
				} catch (Exception e) {
					// Any failure while reading marks the adapter's check as finished without
					// account data.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setIsCheckFinish(true);
							adapter.notifyDataSetChanged();
						}
					});
				} finally {
					if (cs != null) {
						// Closed in finally, so the cursor is released on both the success and the
						// exception path.
						cs.close();
					}
					if (flag) {
						pinyinCs.close();
					}
				}
			}
		});
	}

	private void queryAccount(String listPhone) {
		// With no numbers, the view is not updated and no load is made.
		if (!WeUtils.isEmptyOrNull(listPhone)) {
			mobilesView.setText(listPhone);
			String dsname = getComponent().getSingleElementValue("dsname");
			Datasource.Item dsItem = WeUtils.getDsItem(mAppId, mFunId, dsname);
			String openId = ConstManager.getInstance(activity).getConst("OPENID");
			// The presenter delivers its results back to this widget through onCached and
			// onRespond.
			presenter.load(dsItem, openId, mAppId, mFunId);
		}
	}

	@Inject
	GetDsPresenter presenter;

	@Override
	protected void inject(View view) {
		// Builds the injection graph from the app component and the host activity's component,
		// then sets presenter, which queryAccount uses.
		DaggerWeFragmentComponent.builder()
				.baseComponent(DaggerApp.getComponent())
				.activityComponent(((BaseActivity)getActivity()).getComponent())
				.fragmentModule(new FragmentModule(this))
				.dsModule(new DsModule())
				.build()
				.inject(this);
	}

	@Override
	public void onCached(JSONObject data) {
		// Cached and fresh results take the same path; if both arrive, the second pass overwrites
		// the fields set by the first.
		dealResult(data);
	}

	@Override
	public void onRespond(JSONObject data) {
		dealResult(data);
	}

	public void dealResult(final JSONObject data) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				JSONArray jsonArray = data.optJSONArray("data");
				adapter.setIsCheckFinish(true);
				// A missing or empty "data" array still marks the check as finished and refreshes
				// the list.
				if (jsonArray == null || jsonArray.length() == 0) {
					adapter.notifyDataSetChanged();
					return;
				}

				for (int i = 0, count = jsonArray.length(); i < count; i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					String phoneNum = json.optString("mobile");
					// The row is found with a probe PhoneContact that holds only the number;
					// numbers not in the list give a negative index and are ignored.
					int index = adapter.indexOf(new PhoneContact(phoneNum));
					if (index >= 0) {
						PhoneContact phoneContact = (PhoneContact)adapter.getItem(index);
						phoneContact.setAccount(json.optString("login_account"));
						phoneContact.setJid(json.optString("fafa_jid"));
						phoneContact.setNickName(json.optString("nick_name"));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});

	}
}
