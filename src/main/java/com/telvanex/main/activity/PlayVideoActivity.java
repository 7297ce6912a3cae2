/*
 * Hosts one video-playing fragment in the shared template layout. onCreate detaches every fragment
 * the manager already holds. It then reattaches the fragment found under its class-name tag, or
 * adds a new one that gets the launching intent's extras as arguments. The transaction is
 * committed with state loss allowed.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.PlayVideoFragment;

public class PlayVideoActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching everything first leaves only the fragment handled below attached when the
        // activity is recreated.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                ft.detach(fragment);
            }
        }

        // The class name is the tag, so a restored fragment is found and reattached instead of a
        // duplicate being added.
        Fragment currentFragment = fm.findFragmentByTag(PlayVideoFragment.class.getName());
        if (currentFragment == null) {
            currentFragment = new PlayVideoFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // If the new fragment already carries arguments, the extras are merged in,
                // overriding shared keys; otherwise the extras bundle becomes its arguments.
                Bundle fragmentArgs = currentFragment.getArguments();
                if (fragmentArgs != null) {
                    fragmentArgs.putAll(args);
                    currentFragment.setArguments(fragmentArgs);
                } else {
                    currentFragment.setArguments(args);
                }
            }
            ft.add(R.id.root, currentFragment, PlayVideoFragment.class.getName());
        } else {
            ft.attach(currentFragment);
        }

        // Allowing state loss keeps the commit from throwing if state was already saved.
        ft.commitAllowingStateLoss();
    }

}
