/*
 * Hosts one VideoFragment in the fragment template layout for the video screen, passing the
 * launching intent's extras as arguments. onCreate detaches previously restored fragments, then
 * adds a new VideoFragment under its class-name tag or reattaches the one found by that tag,
 * committing everything in one transaction.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.VideoFragment;

/**
 * 视频界面 
 *
 */

public class VideoActivity extends BaseActivity{

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fragment_template;
	}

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

		Fragment fragment = fm.findFragmentByTag(VideoFragment.class.getName());

		if (fragment == null) {
			fragment = new VideoFragment();
			// getExtras returns null when the intent has no extras; the fragment is then added
			// with whatever arguments it already has.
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

			ft.add(R.id.root, fragment, VideoFragment.class.getName());
		} else {
			ft.attach(fragment);
		}
		ft.commitAllowingStateLoss();
	}

}
