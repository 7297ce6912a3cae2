/*
 * Runnable posted by BaseActivity.replaceFragment. It swaps the fragment in a container in one
 * transaction and tags it only when a tag is given.
 */
package com.telvanex.framework;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

final class ReplaceFragmentTask implements Runnable {
    final BaseActivity activity;
    final int containerId;
    final Fragment fragment;
    final String tag;

    ReplaceFragmentTask(BaseActivity activity, String tag, int containerId, Fragment fragment) {
        this.activity = activity;
        this.tag = tag;
        this.containerId = containerId;
        this.fragment = fragment;
    }

    public final void run() {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        // A null or empty tag uses the untagged replace, so such fragments cannot be found with
        // findFragmentByTag.
        if (TextUtils.isEmpty(tag)) {
            transaction.replace(containerId, fragment);
        } else {
            transaction.replace(containerId, fragment, tag);
        }
        // commitAllowingStateLoss lets the swap commit even after the state has been saved, where
        // commit would throw. The change may then be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }
}
