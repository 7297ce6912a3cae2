/*
 * Displays GroupInviteFragment in the template layout, with the launch intent's extras as its
 * arguments. If the fragment manager already holds one under the class-name tag, that instance is
 * reused.
 */
package com.telvanex.main.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.im.GroupInviteFragment;

public class GroupInviteActivity extends BasePopupActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // getFragments() may return null, so it is checked before each held fragment is detached.
        if(fm.getFragments() !=  null){
            for(Fragment f : fm.getFragments()){
                ft.detach(f);
            }
        }
        Fragment fragment = fm.findFragmentByTag(GroupInviteFragment.class.getName());
        if(fragment == null){
            fragment = new GroupInviteFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // When both bundles exist, putAll copies the extras in and replaces values stored
                // under the same keys.
                Bundle arg = fragment.getArguments();
                if (arg != null) {
                    arg.putAll(bundle);
                    fragment.setArguments(arg);
                } else {
                    fragment.setArguments(bundle);
                }
            }
            ft.add(R.id.root, fragment, GroupInviteFragment.class.getName());
        }else{
            ft.attach(fragment);
        }
        // This commit runs even after onSaveInstanceState, at the cost that the change may not
        // survive a restore.
        ft.commitAllowingStateLoss();
    }


}
