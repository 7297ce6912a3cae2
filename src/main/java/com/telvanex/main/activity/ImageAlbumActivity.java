/*
 * Hosts an ImageAlbumFragment in the shared fragment template layout. On creation it detaches all
 * fragments held by the manager. In the same transaction it re-attaches the album fragment
 * restored under its class-name tag, or adds a new one with the intent extras as arguments.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.ImageAlbumFragment;

import java.util.List;

public class ImageAlbumActivity extends BaseActivity {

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

        Fragment bf = fm.findFragmentByTag(ImageAlbumFragment.class.getName());
        if (bf == null) {
            bf = new ImageAlbumFragment();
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
            // findFragmentByTag matches this class-name tag after recreation.
            ft.add(R.id.root, bf, ImageAlbumFragment.class.getName());
        } else {
            // Attaching after the loop's detach, in one transaction, leaves the restored album
            // fragment attached and the others detached.
            ft.attach(bf);
        }
        ft.commitAllowingStateLoss();
    }
}
