/*
 * Hosts one ResetPwdFragment in the fragment template layout, forwarding the intent's extras as
 * its arguments. A single transaction detaches restored fragments, then adds a new fragment under
 * its class-name tag or reattaches the existing tagged instance.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.ResetPwdFragment;

public class ResetPwdActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fragment_template;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// This loop also detaches the tagged ResetPwdFragment when it was restored; the attach in
		// the else branch below undoes that inside the same transaction.
		if (fm.getFragments() != null) {
			for (Fragment fragment : fm.getFragments()) {
				ft.detach(fragment);
			}
		}

		Fragment fragment = fm.findFragmentByTag(ResetPwdFragment.class.getName());

		if (fragment == null) {
			fragment = new ResetPwdFragment();
			Bundle bundle = getIntent().getExtras();

			if (bundle != null) {

				Bundle arguments = fragment.getArguments();
				if (arguments != null){
					arguments.putAll(bundle);
					fragment.setArguments(arguments);
				}else{
					fragment.setArguments(bundle);
				}

			}

			ft.add(R.id.root, fragment, ResetPwdFragment.class.getName());
		} else {
			// Reusing the restored instance keeps its saved state instead of replacing it with a
			// fresh fragment.
			ft.attach(fragment);
		}
		ft.commitAllowingStateLoss();
	}

}
