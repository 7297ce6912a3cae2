/*
 * Popup screen that shows a single WexinBlogWidget fragment in R.id.root of the fragment template
 * layout. onCreate detaches any fragments already in the manager and reattaches the widget if one
 * with its class-name tag exists. Otherwise it creates the widget with the launching intent's
 * extras merged into its arguments, and commits the transaction while allowing state loss.
 */
package com.telvanex.main.activity.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.telvanex.main.R;
import com.telvanex.main.activity.BasePopupActivity;
import com.telvanex.main.fragment.sns.WexinBlogWidget;

public class WexinBlogActivity extends BasePopupActivity {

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
        // This tag matches the one used in add below, so a restored instance is reused rather than
        // added a second time.
        Fragment bf = fm.findFragmentByTag(WexinBlogWidget.class.getName());
        if(bf == null){
            bf = new WexinBlogWidget();

            //在原有参数基础上 添加其他参数传入fragment
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Bundle arguments = bf.getArguments();
                if(arguments != null){
                    arguments.putAll(extras);
                    bf.setArguments(arguments);
                }else{
                    bf.setArguments(extras);
                }

            }

            ft.add(R.id.root, bf, WexinBlogWidget.class.getName());
        }else{
            ft.attach(bf);
        }
        ft.commitAllowingStateLoss();
	}
}
