/*
 * Opens GroupListFragment inside the template layout on top of BaseActivity and forwards the
 * launch extras as arguments. A fragment already registered under its class-name tag is attached
 * again instead of being recreated.
 */
package com.telvanex.main.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.im.GroupListFragment;

public class GroupListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(fm.getFragments() !=  null){
            for(Fragment f : fm.getFragments()){
                ft.detach(f);
            }
        }
        // After recreation the manager restores its fragments with their tags, here the class
        // name, so the lookup finds them.
        Fragment fragment = fm.findFragmentByTag(GroupListFragment.class.getName());
        if(fragment == null){
            fragment = new GroupListFragment();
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
            // The container R.id.root must exist in the layout from getLayoutId for this add to
            // succeed.
            ft.add(R.id.root, fragment, GroupListFragment.class.getName());
        }else{
            // This undoes the detach the loop above applied to the same fragment.
            ft.attach(fragment);
        }
        ft.commitAllowingStateLoss();
    }
}
