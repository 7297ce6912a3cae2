/*
 * Shows the protocol screen by hosting one ProtocolFragment in the fragment template layout,
 * passing along the intent's extras. The fragment is created and added on a fresh start, or found
 * by its tag and reattached after recreation, in one transaction that also detaches all other
 * fragments.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.ProtocolFragment;

public class ProtocolActivity extends BaseActivity {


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

		// The class name is used as the tag both here and in add below, so an instance restored by
		// the manager is found again instead of a second copy being stacked on the container.
		Fragment fragment = fm.findFragmentByTag(ProtocolFragment.class.getName());

		if (fragment == null) {
			fragment = new ProtocolFragment();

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

			ft.add(R.id.root, fragment, ProtocolFragment.class.getName());
		} else {
			ft.attach(fragment);
		}
		// Unlike commit, this does not throw if the activity's state has already been saved, but
		// the change can then be lost when the activity is restored.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fragment_template;
	}
}
