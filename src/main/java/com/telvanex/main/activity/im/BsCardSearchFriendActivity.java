/*
 * Hosts BsCardSearchFriendFragment in the template layout and forwards the launch extras to it as
 * arguments. On a fresh start a new instance is added. After recreation, the instance the manager
 * restored is found by its tag and re-attached.
 */
package com.telvanex.main.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.im.BsCardSearchFriendFragment;

public class BsCardSearchFriendActivity extends BasePopupActivity {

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
        // The tag is the fragment's class name, the same one add uses below, which is what lets
        // this lookup succeed.
        Fragment fragment = fm.findFragmentByTag(BsCardSearchFriendFragment.class.getName());
        if(fragment == null){
            fragment = new BsCardSearchFriendFragment();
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
            ft.add(R.id.root, fragment, BsCardSearchFriendFragment.class.getName());
        }else{
            // The loop above detached this fragment too, so attaching it in the same transaction
            // keeps it shown.
            ft.attach(fragment);
        }
        ft.commitAllowingStateLoss();
    }
}
