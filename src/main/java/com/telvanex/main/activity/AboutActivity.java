/*
 * Shows an AboutFragment as the screen's only attached fragment. On every creation it detaches all
 * fragments the manager already holds. It then either re-attaches the AboutFragment restored under
 * its class-name tag, or adds a new one whose arguments carry the launch intent's extras.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.AboutFragment;

import java.util.List;

public class AboutActivity extends BaseActivity {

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

        // After a configuration change the restored fragment is found here by tag, so a second
        // copy is not added on top of it.
        Fragment bf = fm.findFragmentByTag(AboutFragment.class.getName());
        if (bf == null) {
            bf = new AboutFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Bundle b = bf.getArguments();
                if (b != null) {
                    b.putAll(bundle);
                    bf.setArguments(b);
                } else {
                    bf.setArguments(bundle);
                }
            }
            ft.add(R.id.root, bf, AboutFragment.class.getName());
        } else {
            ft.attach(bf);
        }
        // commitAllowingStateLoss does not throw if the activity's state was already saved; the
        // transaction may then be missing after a restore.
        ft.commitAllowingStateLoss();
    }
}
