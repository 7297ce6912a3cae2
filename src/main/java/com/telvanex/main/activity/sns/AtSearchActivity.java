/*
 * Hosts AtSearchFragment in the template layout's root container. ConvCopyActivity launches it for
 * a result when the user taps the mention button. onCreate detaches any fragments already in the
 * manager, then reattaches the AtSearchFragment found under its class-name tag. Otherwise it adds
 * a new one whose arguments include the Intent extras.
 */
package com.telvanex.main.activity.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.sns.AtSearchFragment;

/**
 * @用户查询
 */
public class AtSearchActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                transaction.detach(fragment);
            }
        }
        // A match here means the manager restored the fragment with this activity; on a first
        // start nothing is found and a new one is built.
        Fragment fragment = fragmentManager.findFragmentByTag(AtSearchFragment.class.getName());
        if (fragment == null) {
            fragment = new AtSearchFragment();
            // The "circle_id" extra put on the Intent by ConvCopyActivity reaches AtSearchFragment
            // through these arguments.
            Bundle args = getIntent().getExtras();
            if (args != null) {
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    bundle.putAll(args);
                    fragment.setArguments(bundle);
                } else {
                    fragment.setArguments(args);
                }
            }
            // Using the class name as the tag is what makes the lookup above succeed on the next
            // recreation.
            transaction.add(R.id.root, fragment, AtSearchFragment.class.getName());
        } else {
            transaction.attach(fragment);
        }
        // The commit does not throw after the state has been saved, but the change may then be
        // lost.
        transaction.commitAllowingStateLoss();
    }
}
