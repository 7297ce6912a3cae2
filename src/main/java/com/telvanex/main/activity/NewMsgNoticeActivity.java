/*
 * Hosts one new-message notice fragment in the shared template layout. onCreate detaches every
 * fragment already held by the manager. It then reattaches the fragment found under its class-name
 * tag, or adds a new one that receives the launching intent's extras as arguments. The transaction
 * is committed with state loss allowed.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.NewMsgNoticeFragment;

public class NewMsgNoticeActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching first leaves only the fragment chosen below attached when the activity is
        // recreated.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                ft.detach(fragment);
            }
        }

        // The class name doubles as the tag, so a restored fragment is reattached here instead of
        // a duplicate being added.
        Fragment currentFragment = fm.findFragmentByTag(NewMsgNoticeFragment.class.getName());
        if (currentFragment == null) {
            currentFragment = new NewMsgNoticeFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // If the new fragment already has arguments, the extras are merged in and win on
                // shared keys; otherwise the extras bundle is used as is.
                Bundle fragmentArgs = currentFragment.getArguments();
                if (fragmentArgs != null) {
                    fragmentArgs.putAll(args);
                    currentFragment.setArguments(fragmentArgs);
                } else {
                    currentFragment.setArguments(args);
                }
            }
            ft.add(R.id.root, currentFragment, NewMsgNoticeFragment.class.getName());
        } else {
            ft.attach(currentFragment);
        }

        // Allowing state loss keeps the commit from throwing after state has been saved.
        ft.commitAllowingStateLoss();
    }
}
