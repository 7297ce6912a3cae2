/*
 * Shows a picture preview by hosting one PreviewPicFragment in the shared fragment template
 * layout, handing it the launching intent's extras as arguments. onCreate runs a single
 * transaction that detaches existing fragments, then adds a new fragment under its class-name tag
 * or reattaches the one already registered under that tag.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.PreviewPicFragment;

/**
 * 图片预览页面
 */

public class PreviewPicActivity extends BaseActivity{

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // On recreation the manager has already restored earlier fragments, so detaching all of
        // them first leaves only the fragment handled below attached.
        if (fm.getFragments() != null) {
            for (Fragment fragment : fm.getFragments()) {
                ft.detach(fragment);
            }
        }

        Fragment fragment = fm.findFragmentByTag(PreviewPicFragment.class.getName());

        if (fragment == null) {
            fragment = new PreviewPicFragment();
            Bundle bundle = getIntent().getExtras();

            if (bundle != null) {

                // Extras merge into any arguments the fragment already carries, overwriting keys
                // that appear in both; with no prior arguments the extras bundle itself becomes
                // the arguments.
                Bundle arguments = fragment.getArguments();
                if (arguments != null){
                    arguments.putAll(bundle);
                    fragment.setArguments(arguments);
                }else{
                    fragment.setArguments(bundle);
                }

            }

            ft.add(R.id.root, fragment, PreviewPicFragment.class.getName());
        } else {
            ft.attach(fragment);
        }
        ft.commitAllowingStateLoss();
    }
}
