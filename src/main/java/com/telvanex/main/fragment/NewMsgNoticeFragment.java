/*
 * Shows a settings screen with two toggles for the voice and vibration prompts of new-message
 * notices, and keeps them in step with the logged-in account's LoginSettings. initView builds the
 * header, binds the toggles and then runs initData, which sets the toggles from the stored
 * settings before attaching their listeners. Each listener writes a changed value to
 * SettingsManager, to the LoginSettings object and, through saveLoginSettings, to the account row
 * reached through GlobalDB.
 */
package com.telvanex.main.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.main.R;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;

public class NewMsgNoticeFragment extends WeWidget {
    private ToggleButton tbVoice;
    private ToggleButton tbVibrator;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_new_msg_notice;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        initHeader();

        tbVoice = (ToggleButton) findViewById(R.id.tbVoice);
        tbVibrator = (ToggleButton) findViewById(R.id.tbVibrator);

        initData();
    }

    private void initHeader() {
        ViewStub viewStub = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // The title is set only when genHeader reports success; getArguments() must hold a Bundle
        // here, and its "key_app_id" string selects the header's app.
        if (defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStub)) {
            defaultHeader.setTitleContent(getString(R.string.lbl_new_msg_notice));
        }
    }

    private void initData() {
        AppManager.getInstance(getActivity());
        LoginSettings ls = AppManager.getLoginSettings();

        // The checked states are set before the listeners below are attached, so restoring them
        // does not trigger a save; a false setting leaves the toggle at its layout default.
        if (ls.isVoicePrompt()) {
            tbVoice.setChecked(true);
        }
        if (ls.isVibratorPrompt()) {
            tbVibrator.setChecked(true);
        }

        tbVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppManager.getInstance(getActivity());
                LoginSettings ls = AppManager.getLoginSettings();
                // Saving happens only when the new state differs from the stored one, so a
                // callback that repeats the current value writes nothing.
                if (isChecked != ls.isVoicePrompt()) {
                    SettingsManager.getInstance(getActivity()).setValue("KEY_VOICE_PROMPT", isChecked);
                    ls.setVoicePrompt(isChecked);
                    saveLoginSettings(ls);
                }
            }
        });

        tbVibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppManager.getInstance(getActivity());
                LoginSettings ls = AppManager.getLoginSettings();
                if (isChecked != ls.isVibratorPrompt()) {
                    SettingsManager.getInstance(getActivity()).setValue("KEY_VIBRATOR_PROMPT", isChecked);
                    ls.setVibratorPrompt(isChecked);
                    saveLoginSettings(ls);
                }
            }
        });
    }

    /**
     * Writes the whole account row, not just the two prompt flags, keyed by the jid. It queries
     * the account URI with the jid appended and inserts when no row comes back, otherwise it
     * updates that row. last_time is reset to the current time on every save.
     */
    private void saveLoginSettings(LoginSettings ls) {
        ContentValues values = new ContentValues();
        values.put("_id", ls.getJid());
        values.put("login_account", ls.getLoginAccount());
        values.put("account_data", ls.getLoginData());
        values.put("last_time", System.currentTimeMillis());
        values.put("login_password", ls.getLoginPassword());
        values.put("server", ls.getServer());

        // Prompt flags are stored as the strings "1" and "0" rather than as booleans.
        values.put("voice_prompt", ls.isVoicePrompt() ? "1" : "0");
        values.put("vibrator_prompt", ls.isVibratorPrompt() ? "1" : "0");

        GlobalDB globalDB = GlobalDB.getInstance(getActivity());
        Uri uriId = Uri.withAppendedPath(AccountProvider.CONTENT_URI_ACCOUNT, ls.getJid());
        Cursor cursor = globalDB.query(uriId, null, null, null, null);
        if (cursor.getCount() == 0) {
            // 未注册
            globalDB.insert(AccountProvider.CONTENT_URI_ACCOUNT, values, null);
        } else {
            // 已注册，更新账号信息
            globalDB.update(uriId, values, null, null, null);
        }
        cursor.close();
    }
}
