/*
 * Hosts one image-picking fragment inside the shared fragment-template layout and passes new
 * intents on to it. On creation every fragment the manager holds is detached. Then either the
 * fragment found under its class-name tag is reattached, or a new one is added whose arguments get
 * the launching intent's extras. The field keeps that fragment so onNewIntent can forward to it.
 */
package com.telvanex.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.ImagePickFragment;

public class ImagePickActivity extends BaseActivity {
    /**
     * Stays null until onCreate assigns it; onNewIntent forwards only while it holds an
     * ImagePickFragment.
     */
    Fragment fragment = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (fragment != null && fragment instanceof ImagePickFragment) {
            ((ImagePickFragment) fragment).onNewIntent(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching everything first means that after recreation only the fragment handled below
        // ends up attached.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                ft.detach(fragment);
            }
        }

        // The class name is the tag, so a fragment the manager restored is found here and
        // reattached instead of a second copy being added.
        fragment = fm.findFragmentByTag(ImagePickFragment.class.getName());
        if (fragment == null) {
            fragment = new ImagePickFragment();
            Bundle args = getIntent().getExtras();
            if (args != null) {
                // If the new fragment already has arguments, the extras are merged into them, with
                // extras winning on shared keys; otherwise the extras bundle becomes its
                // arguments.
                Bundle fragmentArgs = fragment.getArguments();
                if (fragmentArgs != null) {
                    fragmentArgs.putAll(args);
                    fragment.setArguments(fragmentArgs);
                } else {
                    fragment.setArguments(args);
                }
            }
            ft.add(R.id.root, fragment, ImagePickFragment.class.getName());
        } else {
            ft.attach(fragment);
        }

        // Committing with state loss allowed keeps the commit from throwing if state was already
        // saved.
        ft.commitAllowingStateLoss();
    }
}
