/*
 * Popup screen that shows a single WexinConvDetailFragment in R.id.root of the fragment template
 * layout. onCreate detaches any fragments already held by the manager and reattaches the detail
 * fragment if one with its class-name tag exists. Otherwise it creates one whose arguments carry
 * the launching intent's extras, and commits the transaction while allowing state loss.
 */
package com.telvanex.main.activity.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.sns.WexinConvDetailFragment;

public class WexinConvDetailActivity extends BasePopupActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_fragment_template;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if(fm.getFragments()!=null && fm.getFragments().size() > 0){
            for(Fragment fragment :fm.getFragments()){
                ft.detach(fragment);
            }
        }
        Fragment bf = fm.findFragmentByTag(WexinConvDetailFragment.class.getName());
        if(bf == null){
            bf = new WexinConvDetailFragment();

            //在原有参数基础上 添加其他参数传入fragment
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Bundle arguments = bf.getArguments();
                // Existing arguments absorb the extras; when there are none, the extras bundle
                // becomes the arguments directly.
                if(arguments != null){
                    arguments.putAll(extras);
                    bf.setArguments(arguments);
                }else{
                    bf.setArguments(extras);
                }

            }

            ft.add(R.id.root, bf, WexinConvDetailFragment.class.getName());
        }else{
            ft.attach(bf);
        }
        ft.commitAllowingStateLoss();
	}
}
