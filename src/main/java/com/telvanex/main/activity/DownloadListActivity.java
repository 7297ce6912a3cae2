/*
 * Hosts a DownloadListFragment in the shared fragment template layout and reuses one instance
 * across recreation. onCreate detaches all fragments the manager holds. It then re-attaches the
 * list fragment tagged with its class name, or adds a new one with the intent extras as arguments.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.DownloadListFragment;

import java.util.List;

public class DownloadListActivity extends BaseActivity {

    /**
     * The fragment is added into R.id.root, so the layout id returned here must supply a view with
     * that id.
     */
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

        // Only a fragment tagged with DownloadListFragment's class name is reused; any other
        // restored fragment stays detached.
        Fragment bf = fm.findFragmentByTag(DownloadListFragment.class.getName());
        if (bf == null) {
            bf = new DownloadListFragment();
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
            ft.add(R.id.root, bf, DownloadListFragment.class.getName());
        } else {
            ft.attach(bf);
        }
        ft.commitAllowingStateLoss();

    }
}
