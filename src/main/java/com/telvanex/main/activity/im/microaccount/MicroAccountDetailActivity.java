/*
 * Hosts a MicroAccountDetailFragment in this popup activity's R.id.root container. onCreate opens
 * one transaction, detaches all fragments currently in the manager, and then looks the target up
 * by its class-name tag. A found fragment is re-attached; a missing one is created, given the
 * launching intent's extras as arguments, and added under that tag before a commit that tolerates
 * saved state.
 */
package com.telvanex.main.activity.im.microaccount;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.im.microaccount.MicroAccountDetailFragment;

public class MicroAccountDetailActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Hides every fragment already present; skipped when the manager returns no list.
        if(fm.getFragments()!=null){
            for(Fragment fragment: fm.getFragments()){
                transaction.detach(fragment);
            }
        }
        // Lookup by class-name tag finds a fragment the manager restored during recreation, so a
        // new one is only made on first creation.
        Fragment taregtFragment = fm.findFragmentByTag(MicroAccountDetailFragment.class.getName());
        if(taregtFragment==null){
            taregtFragment = new MicroAccountDetailFragment();
            Bundle extra = getIntent().getExtras();
            if(extra!=null){
                Bundle bundle = taregtFragment.getArguments();
                // A pre-existing arguments bundle is extended with the extras, the extras
                // overwriting any shared key; with no arguments the extras bundle is used as-is.
                if(bundle!=null) {
                    bundle.putAll(extra);
                    taregtFragment.setArguments(bundle);
                }else{
                    taregtFragment.setArguments(extra);
                }
            }
            transaction.add(R.id.root, taregtFragment, MicroAccountDetailFragment.class.getName());
        } else{
            // The detach queued for this fragment above is reversed here, so it stays shown; its
            // saved arguments are left unchanged.
            transaction.attach(taregtFragment);
        }
        // The transaction is committed even after instance state has been saved, so it may be
        // dropped on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }
}
