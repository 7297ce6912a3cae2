/*
 * Shows OrgSearchFragment inside the template layout and passes the launch extras as its
 * arguments. In one transaction, every held fragment is detached, then the class-name-tagged
 * instance is either added fresh or re-attached.
 */
package com.telvanex.main.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.im.OrgSearchFragment;

public class OrgSearchActivity extends BasePopupActivity {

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
        // After recreation the manager restores the fragment with its tag, so this finds it and
        // prevents a duplicate.
        Fragment fragment = fm.findFragmentByTag(OrgSearchFragment.class.getName());
        if(fragment == null){
            fragment = new OrgSearchFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Bundle arg = fragment.getArguments();
                if (arg != null) {
                    // Extras are copied into the existing arguments, replacing any same-key
                    // values.
                    arg.putAll(bundle);
                    fragment.setArguments(arg);
                } else {
                    fragment.setArguments(bundle);
                }
            }
            ft.add(R.id.root, fragment, OrgSearchFragment.class.getName());
        }else{
            // This reverses the detach the loop applied to this same fragment.
            ft.attach(fragment);
        }
        ft.commitAllowingStateLoss();
    }
}
