/*
 * Shows LocationShareFragment in the template layout with the launch extras as its arguments. It
 * creates the fragment on first launch and, after recreation, re-attaches the restored instance
 * found by its class-name tag.
 */
package com.telvanex.main.activity.im;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.im.LocationShareFragment;

public class LocationShareActivity extends BasePopupActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Every held fragment is detached, the tagged one included, so exactly one is attached
        // after the commit.
        if(fm.getFragments() !=  null){
            for(Fragment f : fm.getFragments()){
                ft.detach(f);
            }
        }
        Fragment fragment = fm.findFragmentByTag(LocationShareFragment.class.getName());
        if(fragment == null){
            fragment = new LocationShareFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Intent extras win over any same-key values already in the arguments, because
                // putAll overwrites them.
                Bundle arg = fragment.getArguments();
                if (arg != null) {
                    arg.putAll(bundle);
                    fragment.setArguments(arg);
                } else {
                    fragment.setArguments(bundle);
                }
            }
            // The tag equals the class name, the same key the lookup above uses.
            ft.add(R.id.root, fragment, LocationShareFragment.class.getName());
        }else{
            ft.attach(fragment);
        }
        ft.commitAllowingStateLoss();
    }
}
