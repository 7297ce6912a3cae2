/*
 * Static registration-protocol screen that only sets its title text and closes when its back
 * handler runs.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;

public class RegisterProtocolActivity extends BaseActivity {

	private TextView lblTitle;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_protocol;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		lblTitle = (TextView) findViewById(R.id.lblTitle);
		lblTitle.setText(R.string.txt_mobilereg_protocol);
	}
	
	/**
	 * Has the public void method taking a View that an android:onClick layout attribute requires;
	 * it just finishes the activity.
	 */
	public void btnBackClick(View v) {
		finish();
	}
}
