/*
 * Popup-style screen that hosts one person-info editing fragment in the shared template layout.
 * onCreate detaches every fragment the manager holds. It then reattaches the fragment found under
 * its class-name tag, or adds a new one whose arguments take the intent's extras. The change is
 * committed with state loss allowed.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.fragment.ModifyPersonInfoFragment;

public class ModifyPersonInfoActivity extends BasePopupActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching first leaves only the fragment chosen below attached after a recreation.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                ft.detach(fragment);
            }
        }

        // The class name is the tag, so a fragment restored by the manager is found and reattached
        // rather than added twice.
        Fragment currentFragment = fm.findFragmentByTag(ModifyPersonInfoFragment.class.getName());
        if (currentFragment == null) {
            currentFragment = new ModifyPersonInfoFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // Extras are merged into existing fragment arguments, with extras winning on
                // shared keys, or become the arguments when there are none.
                Bundle fragmentArgs = currentFragment.getArguments();
                if (fragmentArgs != null) {
                    fragmentArgs.putAll(args);
                    currentFragment.setArguments(fragmentArgs);
                } else {
                    currentFragment.setArguments(args);
                }
            }
            ft.add(R.id.root, currentFragment, ModifyPersonInfoFragment.class.getName());
        } else {
            ft.attach(currentFragment);
        }

        // Allowing state loss keeps the commit from throwing if state was already saved.
        ft.commitAllowingStateLoss();
    }

}
