/*
 * Hosts one MessageFragment in a BasePopupActivity, placing it in the R.id.root container of the
 * shared template layout. onCreate detaches all fragments currently known to the manager in a
 * single transaction. In that same transaction it reattaches the MessageFragment found by its
 * class-name tag or, when none exists, creates one whose arguments include the Intent extras.
 */
package com.telvanex.main.activity.msgcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.msgcenter.MessageFragment;

public class MessageActivity extends BasePopupActivity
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
        // The detach loop runs only when the manager reports a fragment list. Detached fragments
        // keep their state and can be attached again in the same transaction below.
        if (fragmentManager.getFragments() != null)
        {
            for (Fragment fragment : fragmentManager.getFragments())
            {
                transaction.detach(fragment);
            }
        }
        // Check if the fragment is already initialized
        Fragment fragment = fragmentManager.findFragmentByTag(MessageFragment.class.getName());
        if (fragment == null)
        {
            // If not, instantiate and add it to the activity
            fragment = new MessageFragment();
            Bundle args = getIntent().getExtras();
            if (args != null)
            {
                Bundle bundle = fragment.getArguments();
                if (bundle != null)
                {
                    bundle.putAll(args);
                    fragment.setArguments(bundle);
                }
                else
                {
                    fragment.setArguments(args);
                }
            }
            transaction.add(R.id.root, fragment, MessageFragment.class.getName());
        }
        else
        {
            // The found fragment was also in the list walked above, so this attach undoes the
            // detach queued for it earlier in the same transaction.
            transaction.attach(fragment);
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost of this change possibly not being restored.
        transaction.commitAllowingStateLoss();
    }
}
