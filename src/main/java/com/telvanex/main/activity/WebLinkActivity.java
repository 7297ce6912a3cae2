/*
 * Shows web content by hosting one WebLinkFragment inside a BasePopupActivity, using the fragment
 * template layout and the intent's extras as fragment arguments. In one transaction, onCreate
 * detaches every restored fragment, then adds a new WebLinkFragment under its class-name tag or
 * reattaches the tagged instance.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.fragment.WebLinkFragment;

public class WebLinkActivity extends BasePopupActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The null check guards the loop for the case where the manager reports no fragment list
        // at all; on a fresh start nothing is detached.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                ft.detach(fragment);
            }
        }

        Fragment fragment = fm.findFragmentByTag(WebLinkFragment.class.getName());

        if (fragment == null) {
            // A new fragment is only created when none is registered under the tag, which covers
            // the first launch; after recreation the restored instance is reused.
            fragment = new WebLinkFragment();
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {

                Bundle arguments = fragment.getArguments();
                if (arguments != null) {
                    arguments.putAll(bundle);
                    fragment.setArguments(arguments);
                } else {
                    fragment.setArguments(bundle);
                }

            }

            ft.add(R.id.root, fragment, WebLinkFragment.class.getName());
        } else {
            ft.attach(fragment);
        }
        // The transaction may run after state is saved without throwing, so the add or attach can
        // be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }
}
