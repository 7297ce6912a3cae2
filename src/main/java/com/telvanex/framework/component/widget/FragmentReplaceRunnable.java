/*
 * Swaps the given fragment into the activity's container view in a single transaction when run.
 */
package com.telvanex.framework.component.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.R;

final class FragmentReplaceRunnable implements Runnable {

    final Fragment fragment;

    final PreviewContextCloudActivity activity;

    FragmentReplaceRunnable(PreviewContextCloudActivity act, Fragment frag) {
        activity = act;
        fragment = frag;
    }


    @Override
    public final void run() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets the commit go through even after the activity has saved its
        // state, where a plain commit would throw. The change may then be lost if the activity is
        // restored.
        fragmentTransaction.replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
