/*
 * Settings screen built on BasePopupActivity that hosts one SettingFragment in the fragment
 * template layout, with the intent's extras as its arguments. A single transaction detaches
 * existing fragments and either adds a new SettingFragment under its class-name tag or reattaches
 * the restored one.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.fragment.SettingFragment;

public class SettingActivity extends BasePopupActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (fm.getFragments() != null) {
			for (Fragment fragment : fm.getFragments()) {
				ft.detach(fragment);
			}
		}

		Fragment fragment = fm.findFragmentByTag(SettingFragment.class.getName());

		if (fragment == null) {
			fragment = new SettingFragment();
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

			// The layout from getLayoutId must contain a view with id root, since the fragment's
			// view is inserted into that container when the transaction runs.
			ft.add(R.id.root, fragment, SettingFragment.class.getName());
		} else {
			ft.attach(fragment);
		}
		ft.commitAllowingStateLoss();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fragment_template;
	}
}
