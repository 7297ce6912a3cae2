/*
 * Splash screen fragment that only supplies fragment_splash as its layout.
 */
package com.telvanex.main.fragment;

import com.telvanex.main.R;

public class SplashFragment extends BaseFragment {
	private static final String TAG = SplashFragment.class.getSimpleName();

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_splash;
	}
}
