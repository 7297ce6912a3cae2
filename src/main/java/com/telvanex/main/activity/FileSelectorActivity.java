/*
 * Hosts a FileSelectorFragment in the shared fragment template layout. Every onCreate detaches the
 * fragments the manager already holds. It then re-attaches the one restored under the selector's
 * class-name tag, or creates a new one whose arguments come from the launch intent's extras.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.FileSelectorFragment;

import java.util.List;

public class FileSelectorActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_template;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        List<Fragment> list = fm.getFragments();
        if (fm.getFragments() != null) {
            for (Fragment fragment : list) {
                ft.detach(fragment);
            }
        }

        Fragment bf = fm.findFragmentByTag(FileSelectorFragment.class.getName());
        if (bf == null) {
            bf = new FileSelectorFragment();
            Bundle bundle = getIntent().getExtras();
            // With no extras, the new fragment keeps whatever arguments its constructor gave it,
            // possibly none.
            if (bundle != null) {
                Bundle b = bf.getArguments();
                if (b != null) {
                    b.putAll(bundle);
                    bf.setArguments(b);
                } else {
                    bf.setArguments(bundle);
                }
            }
            ft.add(R.id.root, bf, FileSelectorFragment.class.getName());
        } else {
            ft.attach(bf);
        }
        // A state-loss commit does not throw if state was already saved, but the detach and add
        // may then be absent after a restore.
        ft.commitAllowingStateLoss();
    }
}
