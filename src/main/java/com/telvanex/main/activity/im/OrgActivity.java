/*
 * Hosts OrgFragment in the template layout and hands it the launch intent's extras. A fragment
 * already stored under the class-name tag is re-attached rather than added again.
 */
package com.telvanex.main.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.im.OrgFragment;

public class OrgActivity extends BasePopupActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The null check is needed because getFragments() may return null. Each fragment it
        // returns is detached.
        if(fm.getFragments() !=  null){
            for(Fragment f : fm.getFragments()){
                ft.detach(f);
            }
        }
        Fragment fragment = fm.findFragmentByTag(OrgFragment.class.getName());
        if(fragment == null){
            fragment = new OrgFragment();
            // Only a newly created fragment receives the extras. A re-attached one keeps the
            // arguments it was restored with.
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
            ft.add(R.id.root, fragment, OrgFragment.class.getName());
        }else{
            ft.attach(fragment);
        }
        // The commit proceeds even after the activity saved its state, so this change may be lost
        // if state is restored.
        ft.commitAllowingStateLoss();
    }
}
