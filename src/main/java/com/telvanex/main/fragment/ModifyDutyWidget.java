/*
 * Lets the user edit their duty text and submit it through an injected presenter. initView
 * inflates the "modify_duty_body" component into the container, wires the save button and
 * pre-fills the field from the "DUTY" constant. A text watcher restyles the button as the text
 * changes. modifyDuty checks network, emptiness and change before handing the request to
 * ModifyDutyPresenter.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.presenter.ModifyDutyPresenter;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

/**
 * 修改职务
 * 
 */
public class ModifyDutyWidget extends WeWidget implements MvpView {
	private WeInputText duty;
	private WeText saveDuty;
	private AppManager appManager;
	private ConstManager constManager;
	private InputMethodManager imm;
	
	/**
	 * Filled in by inject(); modifyDuty relies on it being set.
	 */
	@Inject
	ModifyDutyPresenter presenter;
    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    /**
     * Re-enables the save button that initView left disabled.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        saveDuty.setEnabled(true);
    }
    
    @Override
    protected void initView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        constManager = ConstManager.getInstance(getActivity());
        appManager = AppManager.getInstance(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        
        LinearLayout llBody=(LinearLayout) findViewById(R.id.container);
        
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for(Component cmp: widgetCustoms){
            cmp.setAppId(mAppId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        
        InflaterManager flater=InflaterManager.getInstance(getActivity());
        Component body = components.get("modify_duty_body");
        flater.inflate(getActivity(), body, mAppId, llBody, null);
        // The button is searched in the activity's views, so it must be part of the inflated
        // layout by this point.
        saveDuty = (WeText) getActivity().findViewById(Utils.generateId("duty_save"));
        saveDuty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                modifyDuty(view);
            }
        });
        saveDuty.setEnabled(false);
        duty = (WeInputText) findViewById(Utils.generateId("duty"));
        duty.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {
                // Trimmed text decides only the button's style, not whether it is enabled.
                // Whitespace-only input counts as empty, just as in modifyDuty.
                if(s.toString().trim().length()>0){
                    InflaterManager.getInstance(getActivity()).setCssClass(saveDuty, Component.State.ACTIVE);
                }else{
                    InflaterManager.getInstance(getActivity()).setCssClass(saveDuty, Component.State.NORMAL);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Pre-fills the field with the stored duty. setTextSelection is then applied to the field.
        duty.setText(ConstManager.getInstance(getActivity()).getConst("DUTY"));
        WeUtils.setTextSelection(duty);
    }

    @Override
    protected void inject(View rootView) {
        // Builds the Dagger component from the app and activity components, so the host activity
        // must be a BaseActivity.
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity)getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    public void modifyDuty(View view) {
        if (!Utils.hasNetwork(getActivity())) {
            MainService.toast(R.string.txt_current_no_network);
        } else {
            // The trimmed input is compared with the stored duty. For example, stored "Manager"
            // and entered " Manager " trim to equal strings, so the unchanged-info toast is shown
            // and nothing is sent.
            String old = ConstManager.getInstance(getActivity()).getConst("DUTY");
            String newDuty = duty.getText().toString().trim();
            if (WeUtils.isEmptyOrNull(newDuty)) {
                MainService.toast(getString(R.string.txt_duty_can_not_be_empty));
            } else if (TextUtils.equals(old,newDuty)) {
                MainService.toast(getString(R.string.txt_unmodify_info));
            } else {
                // The button is disabled and the keyboard hidden before the request starts.
                setEnabled(view, false);
                imm.hideSoftInputFromWindow(duty.getWindowToken(), 0);
                String appid = mAppId;
                // The data source id comes from the save button's click configuration, and the
                // parameters are generated from the clicked view.
                String dsid = saveDuty.getComponent().getClick().getDsid();
                String params = MappUtils.genParamsJson(view, null);
                presenter.modifyDuty(view,appid,dsid,params,newDuty);
            }
        }
    }

}
