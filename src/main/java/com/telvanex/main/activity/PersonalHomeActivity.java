/*
 * Popup-style screen that hosts one personal-home fragment in the shared template layout. onCreate
 * detaches every fragment the manager holds. It then reattaches the fragment found under its
 * class-name tag, or adds a new one whose arguments take the launching intent's extras. It commits
 * with state loss allowed.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.fragment.PersonalHomeFragment;

public class PersonalHomeActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching first means only the fragment chosen below ends up attached after a
        // recreation.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                ft.detach(fragment);
            }
        }

        // With the class name as tag, a fragment restored by the manager is reattached here
        // instead of a second one being added.
        Fragment currentFragment = fm.findFragmentByTag(PersonalHomeFragment.class.getName());
        if (currentFragment == null) {
            currentFragment = new PersonalHomeFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // Extras are merged into the new fragment's existing arguments, winning on shared
                // keys, or used directly as its arguments.
                Bundle fragmentArgs = currentFragment.getArguments();
                if (fragmentArgs != null) {
                    fragmentArgs.putAll(args);
                    currentFragment.setArguments(fragmentArgs);
                } else {
                    currentFragment.setArguments(args);
                }
            }
            ft.add(R.id.root, currentFragment, PersonalHomeFragment.class.getName());
        } else {
            ft.attach(currentFragment);
        }

        // Allowing state loss keeps the commit from throwing if state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }
}
