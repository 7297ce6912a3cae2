/*
 * Hosts a ValidMessageFragment in the R.id.root container of the shared template layout, on top of
 * BasePopupActivity. onCreate queues detaches for all existing fragments, then attaches the
 * fragment stored under the ValidMessageFragment class-name tag. When no such fragment exists, it
 * adds a new instance whose arguments include the launching Intent's extras. All of this happens
 * in one transaction.
 */
package com.telvanex.main.activity.msgcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.msgcenter.ValidMessageFragment;

public class ValidMessageActivity extends BasePopupActivity
{
    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null) {
            for (Fragment fragment : fragmentManager.getFragments()) {
                transaction.detach(fragment);
            }
        }
        // Check if the fragment is already initialized
        Fragment fragment =
                fragmentManager.findFragmentByTag(ValidMessageFragment.class.getName());
        if (fragment == null) {
            // If not, instantiate and add it to the activity
            fragment = new ValidMessageFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                Bundle bundle = fragment.getArguments();
                // If the new fragment already has arguments, putAll copies the extras over them,
                // and an extra wins on any duplicate key.
                if (bundle != null) {
                    bundle.putAll(args);
                    fragment.setArguments(bundle);
                } else {
                    fragment.setArguments(args);
                }
            }
            // The class name doubles as the tag, and the lookup above depends on it to find this
            // fragment again after recreation.
            transaction.add(R.id.root, fragment, ValidMessageFragment.class.getName());
        } else {
            transaction.attach(fragment);
        }
        // The commit is allowed even after state has been saved; in that case the change may be
        // dropped on restore.
        transaction.commitAllowingStateLoss();
    }
}
