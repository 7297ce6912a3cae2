/*
 * Popup-style screen that hosts one person-info fragment in the shared template layout. onCreate
 * detaches every fragment the manager holds. It then reattaches the fragment tagged with its class
 * name, or adds a new one whose arguments take the intent's extras. It commits with state loss
 * allowed.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.fragment.PersonInfoFragment;

public class PersonInfoActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching everything first leaves only the fragment handled below attached after
        // recreation.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                ft.detach(fragment);
            }
        }

        // Looking up by class-name tag finds a fragment restored by the manager, which is
        // reattached rather than duplicated.
        Fragment currentFragment = fm.findFragmentByTag(PersonInfoFragment.class.getName());
        if (currentFragment == null) {
            currentFragment = new PersonInfoFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // Extras are merged into any arguments the new fragment already has, overriding
                // shared keys, or become its arguments outright.
                Bundle fragmentArgs = currentFragment.getArguments();
                if (fragmentArgs != null) {
                    fragmentArgs.putAll(args);
                    currentFragment.setArguments(fragmentArgs);
                } else {
                    currentFragment.setArguments(args);
                }
            }
            ft.add(R.id.root, currentFragment, PersonInfoFragment.class.getName());
        } else {
            ft.attach(currentFragment);
        }

        // Allowing state loss keeps the commit from throwing if state was already saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }
}
