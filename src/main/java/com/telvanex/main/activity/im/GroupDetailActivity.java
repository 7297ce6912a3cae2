/*
 * Puts one GroupDetailFragment in the template layout on top of BaseActivity. It either gives a
 * new fragment the launch extras as arguments or re-attaches the instance found under its
 * class-name tag.
 */
package com.telvanex.main.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.im.GroupDetailFragment;

public class GroupDetailActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    /**
     * Holds the support fragment manager, set in onCreate right after super.onCreate and used only
     * within it.
     */
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // All held fragments are detached first, so only the detail fragment stays attached once
        // the transaction runs.
        if(fragmentManager.getFragments() != null){
            for(Fragment f : fragmentManager.getFragments()){
                ft.detach(f);
            }
        }
        Fragment fragment = fragmentManager.findFragmentByTag(GroupDetailFragment.class.getName());
        if(fragment == null){
            fragment = new GroupDetailFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Bundle arg = fragment.getArguments();
                if (arg != null) {
                    arg.putAll(bundle);
                    fragment.setArguments(arg);
                } else {
                    fragment.setArguments(bundle);
                }
            }
            // This adds into R.id.root, so the layout returned by getLayoutId must contain that
            // container.
            ft.add(R.id.root, fragment, GroupDetailFragment.class.getName());
        }else{
            ft.attach(fragment);
        }
        ft.commitAllowingStateLoss();
    }
}
