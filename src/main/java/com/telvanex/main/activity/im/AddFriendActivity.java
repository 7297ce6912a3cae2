/*
 * Shows AddFriendFragment inside the shared template layout and hands it the launch intent's
 * extras as arguments. An instance already held under its class-name tag is re-attached rather
 * than added a second time.
 */
package com.telvanex.main.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.im.AddFriendFragment;

public class AddFriendActivity extends BasePopupActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // getFragments() may return null, so it is checked first. Every fragment already held is
        // detached, and only the one attached below stays visible.
        if(fm.getFragments() !=  null){
            for(Fragment f : fm.getFragments()){
                ft.detach(f);
            }
        }
        Fragment fragment = fm.findFragmentByTag(AddFriendFragment.class.getName());
        if(fragment == null){
            fragment = new AddFriendFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // If the new fragment already has arguments, the extras are merged into them and
                // overwrite equal keys. Otherwise the extras bundle becomes the arguments
                // outright.
                Bundle arg = fragment.getArguments();
                if (arg != null) {
                    arg.putAll(bundle);
                    fragment.setArguments(arg);
                } else {
                    fragment.setArguments(bundle);
                }
            }
            ft.add(R.id.root, fragment, AddFriendFragment.class.getName());
        }else{
            ft.attach(fragment);
        }
        // This commit is allowed after state is saved, but such a transaction can then be lost on
        // restore.
        ft.commitAllowingStateLoss();
    }
}
