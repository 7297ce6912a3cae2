/*
 * Displays a MsgCenterFragment in the R.id.root container of the template layout returned by
 * getLayoutId. During onCreate, every fragment already held by the manager is queued for
 * detaching. The same transaction then attaches the existing MsgCenterFragment, looked up by its
 * class name, or adds a fresh one. Afterwards only the fragment tagged with that name stays
 * attached.
 */
package com.telvanex.main.activity.msgcenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.msgcenter.MsgCenterFragment;

/**
 * 消息中心界面
 */

public class MsgcenterActivity extends BasePopupActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.getFragments() != null)
        {
            for (Fragment fragment : fragmentManager.getFragments())
            {
                transaction.detach(fragment);
            }
        }
        // Check if the fragment is already initialized
        Fragment fragment = fragmentManager.findFragmentByTag(MsgCenterFragment.class.getName());
        // A hit means the manager restored the fragment with the recreated activity; a first start
        // finds nothing and builds a new instance.
        if (fragment == null)
        {
            // If not, instantiate and add it to the activity
            fragment = new MsgCenterFragment();
            Bundle args = getIntent().getExtras();
            // Intent extras reach the fragment as arguments; with no extras, the fragment keeps
            // whatever arguments it had, or none.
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
            transaction.add(R.id.root, fragment, MsgCenterFragment.class.getName());
        }
        else
        {
            // This instance was detached by the loop above, and attaching it in the same
            // transaction keeps it on screen without adding a duplicate.
            transaction.attach(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_fragment_template;
    }
}
