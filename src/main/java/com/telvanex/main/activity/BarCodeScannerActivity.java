/*
 * Hosts a BarCodeScannerFragment in the shared fragment template layout. Each onCreate detaches
 * every fragment already in the manager. In the same transaction it then re-attaches the scanner
 * fragment found under its class-name tag, or on a fresh start creates one with the intent extras
 * as its arguments.
 */
package com.telvanex.main.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.BarCodeScannerFragment;

import java.util.List;

public class BarCodeScannerActivity extends BaseActivity {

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
                // The scanner fragment is detached here and attached again later in the same
                // transaction, so after the commit only it is attached.
                ft.detach(fragment);
            }
        }

        Fragment bf = fm.findFragmentByTag(BarCodeScannerFragment.class.getName());
        if (bf == null) {
            bf = new BarCodeScannerFragment();
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Bundle b = bf.getArguments();
                // A new fragment usually has no arguments, so the else branch applies. If it has
                // some, intent extras overwrite the keys they share: {a=1} plus extras {a=2, b=3}
                // gives {a=2, b=3}.
                if (b != null) {
                    b.putAll(bundle);
                    bf.setArguments(b);
                } else {
                    bf.setArguments(bundle);
                }
            }
            ft.add(R.id.root, bf, BarCodeScannerFragment.class.getName());
        } else {
            ft.attach(bf);
        }
        ft.commitAllowingStateLoss();
    }
}
