/*
 * Shows the notification switches (new-message notice, message detail, sound and vibration) from
 * the "body" component and keeps them in step with the logged-in account's LoginSettings. initView
 * inflates the layout and looks up the switches and rows, then initData loads the current flags
 * into the switches and attaches listeners. Each listener, on a real change, writes the flag to
 * SettingsManager, updates the LoginSettings object and persists the whole account row through
 * saveLoginSettings. Turning the notice switch off hides the dependent rows, and turning it on
 * shows them again.
 */
package com.telvanex.main.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeSwitch;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;

import java.util.HashMap;
import java.util.Map;

public class SettingNoticeFragment extends WeWidget
		{

	/**
	 * Looked up in initView only when "body" exists; initData relies on all eight views having
	 * been found.
	 */
	private WeSwitch newMsgNotice, newMsgDetail, voice, vibrator;

	private View msgDetail, memo, dividline, voiceVibrator;

	@Override
	protected int getLayoutId() {
		return com.telvanex.main.R.layout.widget;
	}

	@Override
	protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.initView(inflater, container, savedInstanceState);
		LinearLayout root = (LinearLayout)findViewById(R.id.container);

		final Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
		Map<String, Component> components = new HashMap<String, Component>();
		for (Component cmp : widgetCustoms) {
			cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
			components.put(cmp.getAttribute("id"), cmp);
		}
		// Only the component with id "body" is inflated; without it the switches stay null and
		// initData is skipped.
		Component cmp = components.get("body");
		if(cmp != null)
		{
			InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
			inflaterManager.inflate(getActivity(), cmp, mAppId, root,
					getChildFragmentManager());

			newMsgNotice = (WeSwitch)findViewById(Utils.generateId("new_msg_notice"));
			newMsgDetail = (WeSwitch)findViewById(Utils.generateId("new_msg_detail"));
			voice = (WeSwitch)findViewById(Utils.generateId("voice"));
			vibrator = (WeSwitch)findViewById(Utils.generateId("vibrator"));

			msgDetail = findViewById(Utils.generateId("msg_detail"));
			memo = findViewById(Utils.generateId("memo"));
			dividline = findViewById(Utils.generateId("dividline"));
			voiceVibrator = findViewById(Utils.generateId("voice_vibrator"));

			initData();
		}
	}

	private void initData() {
		AppManager.getInstance(getActivity());
		final LoginSettings ls = AppManager.getLoginSettings();
		// The detail, memo, divider and sound/vibration rows depend on the notice switch, so they
		// start hidden when notices are off.
		if (!ls.isMsgNoticePrompt()) {
			msgDetail.setVisibility(View.GONE);
			memo.setVisibility(View.GONE);
			dividline.setVisibility(View.GONE);
			voiceVibrator.setVisibility(View.GONE);
		}
		// Switch states are set before any listener is attached.
		newMsgNotice.setState(ls.isMsgNoticePrompt());
		newMsgDetail.setState(ls.isMsgDetailPrompt());
		voice.setState(ls.isVoicePrompt());
		vibrator.setState(ls.isVibratorPrompt());

		newMsgNotice.setOnStateChangeListener(new WeSwitch.OnStateChangeListener(){
			@Override
			public void onChange(View style, boolean state) {
				AppManager.getInstance(getActivity());
				final LoginSettings ls = AppManager.getLoginSettings();
				// A state equal to the stored flag is ignored, so repeated events with the same
				// value cause no writes.
				if (state != ls.isMsgNoticePrompt()) {
						if (!state) {
							msgDetail.setVisibility(View.GONE);
							memo.setVisibility(View.GONE);
							dividline.setVisibility(View.GONE);
							voiceVibrator.setVisibility(View.GONE);
						} else {
							msgDetail.setVisibility(View.VISIBLE);
							memo.setVisibility(View.VISIBLE);
							dividline.setVisibility(View.VISIBLE);
							voiceVibrator.setVisibility(View.VISIBLE);
						}

						// Each change is stored twice: under a key in SettingsManager and in the
						// LoginSettings object, which saveLoginSettings then writes to the account
						// table.
						SettingsManager.getInstance(getActivity()).setValue("KEY_MSG_NOTICE_PROMPT", state);
						ls.setMsgNoticePrompt(state);
						saveLoginSettings(ls);
				}
			}
		});

		newMsgDetail.setOnStateChangeListener(new WeSwitch.OnStateChangeListener(){
			@Override
			public void onChange(View style, boolean state) {
				AppManager.getInstance(getActivity());
				final LoginSettings ls = AppManager.getLoginSettings();
				if (state != ls.isMsgDetailPrompt()) {
						SettingsManager.getInstance(getActivity()).setValue("KEY_MSG_DETAIL_PROMPT", state);
						ls.setMsgDetailPrompt(state);
						saveLoginSettings(ls);
				}
			}
		});

		voice.setOnStateChangeListener(new WeSwitch.OnStateChangeListener(){
			@Override
			public void onChange(View style, boolean state) {
				AppManager.getInstance(getActivity());
				LoginSettings ls = AppManager.getLoginSettings();
				if (state != ls.isVoicePrompt()) {
						SettingsManager.getInstance(getActivity()).setValue("KEY_VOICE_PROMPT", state);
						ls.setVoicePrompt(state);
						saveLoginSettings(ls);
				}
			}
		});

		vibrator.setOnStateChangeListener(new WeSwitch.OnStateChangeListener(){
			@Override
			public void onChange(View style, boolean state) {
				AppManager.getInstance(getActivity());
				LoginSettings ls = AppManager.getLoginSettings();
				if (state != ls.isVibratorPrompt()) {
						SettingsManager.getInstance(getActivity()).setValue("KEY_VIBRATOR_PROMPT", state);
						ls.setVibratorPrompt(state);
						saveLoginSettings(ls);
				}
			}
		});
	}

	/**
	 * Writes every account field, not only the changed flag, and refreshes last_time to now;
	 * booleans are stored as "1" or "0".
	 */
	private void saveLoginSettings(LoginSettings ls) {
		 ContentValues values = new ContentValues();
		 values.put("_id", ls.getJid());
		 values.put("login_account", ls.getLoginAccount());
		 values.put("account_data", ls.getLoginData());
		 values.put("last_time", System.currentTimeMillis());
		 values.put("login_password", ls.getLoginPassword());
		 values.put("server", ls.getServer());
		 values.put("voice_prompt", ls.isVoicePrompt()?"1":"0");
		 values.put("vibrator_prompt", ls.isVibratorPrompt()?"1":"0");
		 values.put("msg_notice_prompt", ls.isMsgNoticePrompt()?"1":"0");
		 values.put("msg_detail_prompt", ls.isMsgDetailPrompt()? "1"
		 : "0");

		 GlobalDB globalDB = GlobalDB.getInstance(getActivity());
		 Uri uriId = Uri.withAppendedPath(AccountProvider.CONTENT_URI_ACCOUNT, ls.getJid());
		 // Upserts by jid: queries the account URI with the jid appended, inserts when the cursor
		 // has no rows and otherwise updates. Example: the first save for an account sees a count
		 // of 0 and inserts; later saves update that row.
		 Cursor cursor = globalDB.query(uriId, null, null, null, null);
		 if (cursor.getCount() == 0) {
		 globalDB.insert(AccountProvider.CONTENT_URI_ACCOUNT, values, null);
		 }
		 else
		 {
		 	globalDB.update(uriId, values, null, null, null);
		 }
		 cursor.close();
	}
}
