/*
 * Lets the user view and change the server address kept in SettingsManager under KEY_SERVER.
 * onCreate loads the stored value, or WeUtils' default when it is empty, into the text field and
 * remembers it as oldAddress. The save button, or the keyboard's editor action, calls submit,
 * which rejects an empty or unchanged address with a toast and otherwise stores the new value and
 * closes.
 */
package com.telvanex.main.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.service.MainService;

public class SetServerActivity extends BaseActivity implements TextView.OnEditorActionListener {
	private SettingsManager mSettings;
	private String oldAddress;
	private EditText etAddress;
	private InputMethodManager imm;
	private Button btnTop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		etAddress = (EditText) findViewById(R.id.etAddress);
		btnTop = (Button) findViewById(R.id.btnTop);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mSettings = SettingsManager.getInstance(this);
		oldAddress = mSettings.getString("KEY_SERVER");
		// Example: with nothing stored, the default server is shown and becomes oldAddress, so
		// pressing save without editing hits the unchanged branch in submit and nothing is
		// written.
		oldAddress = TextUtils.isEmpty(oldAddress) ? WeUtils.getDefaultServer() : oldAddress;
		etAddress.setText(oldAddress);
		// Puts the cursor after the last character so typing continues at the end of the address.
		etAddress.setSelection(etAddress.getText().length());
		etAddress.setOnEditorActionListener(this);
		setOnClickListener(R.id.btnBack);
		setOnClickListener(btnTop);
		btnTop.setText(getString(R.string.txt_save));
		((TextView) findViewById(R.id.lblTitle)).setText(getString(R.string.txt_server_address));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_setserver;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			// Hides the soft keyboard before finishing so it does not stay open over the previous
			// screen.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
			}
			finish();
			break;
		case R.id.btnTop:
			submit(v);
			break;
		}
	}

	// 保存服务器地址
	public void submit(View v) {
		// Trimming happens before both checks, so an address with only spaces counts as empty, and
		// one that differs from oldAddress only by surrounding spaces counts as unchanged.
		String newAddress = etAddress.getText().toString().trim();
		if (TextUtils.isEmpty(newAddress)) {
			etAddress.requestFocus();
			MainService.toast(getString(R.string.txt_empty_server_address), 80);
		} else if (newAddress.equals(oldAddress)) {
			etAddress.requestFocus();
			MainService.toast(getString(R.string.tip_server_address_not_save), 80);
		} else {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(etAddress.getWindowToken(), 0);
			}
			mSettings.setValue("KEY_SERVER", newAddress);
			MainService.toast(getString(R.string.txt_save_success), 80);
			finish();
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Routes the keyboard's action key through the save button, so it follows the same submit
		// path as a tap; returning true consumes the action.
		if (v.getId() == R.id.etAddress) {
			btnTop.performClick();
		}
		return true;
	}
}
