/*
 * Screen for editing the user's nickname. initView inflates the modify_nickname_body component,
 * fills the input with the stored NICK_NAME constant and switches the save button's style as the
 * text becomes empty or non-empty. Saving validates the text and hands the request to the injected
 * ModifyNickNamePresenter. inject fills that presenter through a Dagger component built from the
 * app, activity and fragment modules. getValue exposes the stored nickname through IValueGetter.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mvp.view.MvpView;
import com.telvanex.framework.widget.WeInputText;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.presenter.ModifyNickNamePresenter;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class ModifyNickNameFragment extends WeWidget implements IValueGetter, MvpView {
    private LinearLayout llBody;
    private ConstManager constManager;
    @Inject
    ModifyNickNamePresenter presenter;
    private AppManager appManager;
    private WeInputText inputText;
    private WeText nickNameSave;
    /**
     * Input method service, used to close the soft keyboard before saving.
     */
    private InputMethodManager imm;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        constManager = ConstManager.getInstance(getActivity());
        appManager = AppManager.getInstance(getActivity());
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        llBody = (LinearLayout) findViewById(R.id.container);
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        // Only the custom components from this fragment's own definition are used, keyed by id, so
        // one of them must have the id modify_nickname_body.
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        InflaterManager instance = InflaterManager.getInstance(getActivity());

        Component body = components.get("modify_nickname_body");
        instance.inflate(getActivity(), body, mAppId, llBody, null);
        // The save button is searched for in the whole activity, not only in this fragment's view,
        // so it may sit outside the inflated body; the input is found within the fragment.
        nickNameSave = (WeText) getActivity().findViewById(Utils.generateId("nickname_save"));
        inputText = (WeInputText) findViewById(Utils.generateId("nickname"));
        nickNameSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickName(v);
            }
        });

        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The save button is styled ACTIVE while there is text and NORMAL when the input
                // is empty. The click listener stays set either way, so emptiness is checked again
                // on save.
                if (s.length() > 0) {
                    InflaterManager.getInstance(getActivity()).setCssClass(nickNameSave, Component.State.ACTIVE);
                } else {
                    InflaterManager.getInstance(getActivity()).setCssClass(nickNameSave, Component.State.NORMAL);

                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        String nickName = constManager.getConst("NICK_NAME");
        inputText.setText(nickName);
        WeUtils.setTextSelection(inputText);


    }

    private void saveNickName(View v) {
        String nickNameOld = constManager.getConst("NICK_NAME");
        // Not trimmed, so trailing spaces count toward the length and the unchanged check.
        String nickNameNew = inputText.getText().toString();
        if (!Utils.hasNetwork(getActivity())) {
            MainService.toast(R.string.txt_current_no_network);
        } else if (WeUtils.isEmptyOrNull(nickNameNew)) {
            MainService.toast(R.string.txt_nickname_can_not_be_empty);
        } else if (nickNameNew.equals(nickNameOld)) {
            MainService.toast(getString(R.string.txt_unmodify_info));
        } else if (!nickNameNew.matches("(^[\\u4e00-\\u9fa5]{2,10}$)|(^[a-zA-Z][a-zA-Z\\s\\.]{3,19}$)")) {
            MainService.toast(getText(R.string.txt_mobilereg_errortip5).toString());
        } else {
            // The pressed view is disabled and the keyboard hidden before the request, so a second
            // tap cannot resubmit while the view stays disabled.
            this.setEnabled(v, false);
            imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            // The data source id comes from the save component's click definition and the app id
            // from this widget's component; both go to the presenter with the new name.
            String dsid = nickNameSave.getComponent().getClick().getDsid();
            String appid = getComponent().getAppId();
            presenter.modifyNickName(v, dsid, appid, nickNameNew);
        }
    }

    @Override
    protected void inject(View rootView) {
        // Builds a fragment-level component on top of the app and activity components, and its
        // inject call fills the presenter field. The cast requires the hosting activity to be a
        // BaseActivity.
        DaggerWeFragmentComponent.builder().baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build().inject(this);
    }

    @Override
    public Object getValue() {
        return constManager.getConst("NICK_NAME");
    }
}
