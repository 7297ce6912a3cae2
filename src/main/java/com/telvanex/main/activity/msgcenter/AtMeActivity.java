/*
 * Shows one AtMeFragment in the R.id.root container of the shared fragment template layout.
 * onCreate first queues a detach for every fragment the manager already holds. It then attaches
 * the fragment found under the AtMeFragment class-name tag, or adds a new instance that carries
 * the launching Intent's extras. A recreated activity therefore reuses its restored fragment
 * instead of stacking a second copy.
 */
package com.telvanex.main.activity.msgcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.sns.AtMeFragment;

public class AtMeActivity extends BaseActivity {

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
        // Check if the fragment is already initialized
        Fragment fragment = fragmentManager.findFragmentByTag(AtMeFragment.class.getName());
        if (fragment == null) {
            // If not, instantiate and add it to the activity
            fragment = new AtMeFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // Extras are merged into any arguments the new fragment already has, rather than
                // replacing them; when it has none, the extras bundle itself becomes its
                // arguments.
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    bundle.putAll(args);
                    fragment.setArguments(bundle);
                } else {
                    fragment.setArguments(args);
                }
            }
            transaction.add(R.id.root, fragment, AtMeFragment.class.getName());
        } else {
            transaction.attach(fragment);
        }
        // The commit goes through even if the activity state was already saved, in which case the
        // change may not be restored later.
        transaction.commitAllowingStateLoss();
    }
}
