/*
 * Shows one conversation detail screen inside a popup activity, choosing the fragment from the
 * "conv_type" intent extra. Every fragment the manager already holds is detached first. The chosen
 * fragment is then found by its class-name tag and reattached, or created with the intent extras
 * and added to R.id.root. All of this happens in a single transaction committed at the end of
 * onCreate.
 */
package com.telvanex.main.activity.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.fragment.sns.ActiveDetailFragment;
import com.telvanex.main.fragment.sns.AskDetailFragment;
import com.telvanex.main.fragment.sns.ConvCopyDetailFragment;
import com.telvanex.main.fragment.sns.ConvDetailFragment;
import com.telvanex.main.fragment.sns.MultVoteDetailFragment;
import com.telvanex.main.fragment.sns.SelfVoteDetailFragment;
import com.telvanex.main.fragment.sns.VoteDetailFragment;

/**
 * Popup activity that hosts exactly one detail fragment, picked by conversation type, in the
 * template layout's root container.
 */
public class ConvDetailActivity extends BasePopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentManager mFragManager = getSupportFragmentManager();
        // One transaction collects the detaches and the add or attach, so they all apply together
        // at the commit.
        FragmentTransaction mFragTransaction = mFragManager.beginTransaction();

        // Detach every fragment already held by the manager before showing the one for this type
        if (mFragManager.getFragments() != null) {
            // The null check skips this loop when the manager reports no fragment list.
            for (Fragment fragment : mFragManager.getFragments()) {
                mFragTransaction.detach(fragment);
            }
        }

        Fragment mFrag = null;
        // Matched exactly against six values. Null, empty or any other value falls through to
        // ConvDetailFragment; for example "multvote" picks MultVoteDetailFragment, while "vote"
        // gets the default.
        String convType = getIntent().getStringExtra("conv_type");
        if(!WeUtils.isEmptyOrNull(convType) && convType.equals("ask")){
            // The tag is the fragment's class name, so a fragment the manager restored after
            // recreation is found here and reused instead of being added twice.
            mFrag = mFragManager.findFragmentByTag(AskDetailFragment.class.getName());
            if (mFrag == null) {
                mFrag = new AskDetailFragment();
                // The fragment gets every intent extra, including conv_type, as its arguments.
                mFrag.setArguments(getIntent().getExtras());
                mFragTransaction.add(R.id.root, mFrag, AskDetailFragment.class.getName());
            } else {
                // Attaching cancels the detach queued for this same fragment in the loop above, so
                // it becomes visible again.
                mFragTransaction.attach(mFrag);
            }
        }
        else if(!WeUtils.isEmptyOrNull(convType) && convType.equals("active")){
            mFrag = mFragManager.findFragmentByTag(ActiveDetailFragment.class.getName());
            if (mFrag == null) {
                mFrag = new ActiveDetailFragment();
                mFrag.setArguments(getIntent().getExtras());
                mFragTransaction.add(R.id.root, mFrag, ActiveDetailFragment.class.getName());
            } else {
                mFragTransaction.attach(mFrag);
            }
        }
        else if(!WeUtils.isEmptyOrNull(convType) && convType.equals("singevote")){
            mFrag = mFragManager.findFragmentByTag(VoteDetailFragment.class.getName());
            if (mFrag == null) {
                mFrag = new VoteDetailFragment();
                mFrag.setArguments(getIntent().getExtras());
                mFragTransaction.add(R.id.root, mFrag, VoteDetailFragment.class.getName());
            } else {
                mFragTransaction.attach(mFrag);
            }
        }
        else if(!WeUtils.isEmptyOrNull(convType) && convType.equals("multvote")){
            mFrag = mFragManager.findFragmentByTag(MultVoteDetailFragment.class.getName());
            if (mFrag == null) {
                mFrag = new MultVoteDetailFragment();
                mFrag.setArguments(getIntent().getExtras());
                mFragTransaction.add(R.id.root, mFrag, MultVoteDetailFragment.class.getName());
            } else {
                mFragTransaction.attach(mFrag);
            }
        }
        else if(!WeUtils.isEmptyOrNull(convType) && convType.equals("selfvote")){
            mFrag = mFragManager.findFragmentByTag(SelfVoteDetailFragment.class.getName());
            if (mFrag == null) {
                mFrag = new SelfVoteDetailFragment();
                mFrag.setArguments(getIntent().getExtras());
                mFragTransaction.add(R.id.root, mFrag, SelfVoteDetailFragment.class.getName());
            } else {
                mFragTransaction.attach(mFrag);
            }
        }else if(!WeUtils.isEmptyOrNull(convType) && convType.equals("convcopy")){
            mFrag = mFragManager.findFragmentByTag(ConvCopyDetailFragment.class.getName());
            if (mFrag == null) {
                mFrag = new ConvCopyDetailFragment();
                mFrag.setArguments(getIntent().getExtras());
                mFragTransaction.add(R.id.root, mFrag, ConvCopyDetailFragment.class.getName());
            } else {
                mFragTransaction.attach(mFrag);
            }
        }
        else {
            // Default branch for missing or unrecognized conversation types.
            mFrag = mFragManager.findFragmentByTag(ConvDetailFragment.class.getName());
            if (mFrag == null) {
                mFrag = new ConvDetailFragment();
                mFrag.setArguments(getIntent().getExtras());
                mFragTransaction.add(R.id.root, mFrag, ConvDetailFragment.class.getName());
            } else {
                mFragTransaction.attach(mFrag);
            }
        }
        // Unlike commit, this does not throw if the activity's state has already been saved, but
        // the transaction can then be lost on restore.
        mFragTransaction.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        // The fragments are added to R.id.root, so this layout must provide a view with that id.
        return R.layout.activity_fragment_template;
    }
}
