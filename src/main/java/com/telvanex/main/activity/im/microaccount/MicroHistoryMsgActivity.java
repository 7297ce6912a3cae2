/*
 * Shows a MicroHistoryMsgFragment inside this popup activity's R.id.root container. In onCreate a
 * single transaction detaches all fragments the manager currently has, then looks for the one
 * tagged with MicroHistoryMsgFragment's class name. If it exists it is re-attached; otherwise a
 * new fragment is created, given the launching intent's extras as arguments, and added. The
 * transaction is committed with state loss allowed.
 */
package com.telvanex.main.activity.im.microaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.im.microaccount.MicroHistoryMsgFragment;

public class MicroHistoryMsgActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Detach pass hides every existing fragment; it is skipped when no list is returned.
        if(fm.getFragments()!=null){
            for(Fragment fragment: fm.getFragments()){
                transaction.detach(fragment);
            }
        }
        // Tagging with the class name is what lets a fragment restored by the manager be found
        // here and reused.
        Fragment targetFragment = fm.findFragmentByTag(MicroHistoryMsgFragment.class.getName());
        if(targetFragment==null){
            targetFragment = new MicroHistoryMsgFragment();
            Bundle extra = getIntent().getExtras();
            if(extra!=null){
                Bundle bundle = targetFragment.getArguments();
                // When arguments already exist, the extras are added to them and override any
                // duplicate key; otherwise the extras become the arguments directly.
                if(bundle!=null) {
                    bundle.putAll(extra);
                    targetFragment.setArguments(bundle);
                }else{
                    targetFragment.setArguments(extra);
                }
            }
            transaction.add(R.id.root, targetFragment, MicroHistoryMsgFragment.class.getName());
        } else{
            // The earlier detach of this same fragment is undone, and its saved arguments stay as
            // they were.
            transaction.attach(targetFragment);
        }
        // The commit proceeds after state saving, though this transaction may then be absent from
        // the saved state.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }
}
