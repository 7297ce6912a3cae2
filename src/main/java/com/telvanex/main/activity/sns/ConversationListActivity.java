/*
 * Hosts a ConversationListFragment under a title taken from the "key_title" intent extra. onCreate
 * detaches every fragment the manager already holds. It then either reattaches the list fragment
 * found by its class-name tag or creates a new one whose arguments include all intent extras and
 * adds it to R.id.root. btnBackClick closes the screen.
 */
package com.telvanex.main.activity.sns;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.telvanex.framework.BaseActivity;
import com.telvanex.main.R;
import com.telvanex.main.fragment.sns.ConversationListFragment;

public class ConversationListActivity extends BaseActivity {

    private TextView lblTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lblTitle = (TextView) findViewById(R.id.lblTitle);
        lblTitle.setText(getIntent().getStringExtra("key_title"));
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Detaching first leaves only the list fragment attached when the activity is recreated
        // with its fragments restored.
        if(fm.getFragments()!=null && fm.getFragments().size() > 0){
            for(Fragment fragment :fm.getFragments()){
                ft.detach(fragment);
            }
        }
        Fragment bf = fm.findFragmentByTag(ConversationListFragment.class.getName());
        if(bf == null){
            bf = new ConversationListFragment();

            //在原有参数基础上 添加其他参数传入fragment
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Extras are merged into any arguments the fragment already has; otherwise the
                // extras bundle itself becomes the arguments.
                Bundle arguments = bf.getArguments();
                if(arguments != null){
                    arguments.putAll(extras);
                    bf.setArguments(arguments);
                }else{
                    bf.setArguments(extras);
                }

            }

            ft.add(R.id.root, bf, ConversationListFragment.class.getName());
        }else{
            ft.attach(bf);
        }
        // The commit goes through even if state has already been saved, though the change may then
        // be missing from that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_template_title;
    }

    /**
     * Public with a single View parameter, the signature that a layout onClick attribute requires.
     */
    public void btnBackClick(View v){
        finish();
    }
}
