/*
 * Shows the "checkrule" body and shows or hides the rule button on the hosting page depending on
 * the caller's role. initView inflates the body into the container and hides the button first.
 * onActivityCreated then loads the "check_prov" datasource with the user's open id. Cached and
 * fresh responses both go through checkRuleprov. That method shows the button unless the first
 * data row's role is "false".
 */
package com.telvanex.main.fragment.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCheckRulewidget extends WeWidget implements GetDsMvpView{

    private LinearLayout containerLayout;
    /**
     * Found in the activity's views rather than this widget's own, so it lives on the hosting
     * page.
     */
    private WeIconfont btnRule;

    @Inject
    GetDsPresenter presenter;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the "check_prov" datasource item for this app and function, then asks the
        // presenter to load it for the current open id.
        String dsname = "check_prov";
        Datasource.Item item = WeUtils.getDsItem(mAppId, mFunId, dsname);
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        presenter.load(item,openId,mAppId,mFunId);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        // Inflates the child component whose id is "checkrule" into the shared widget container.
        Component body = components.get("checkrule");
        containerLayout = (LinearLayout) findViewById(R.id.container);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), body, mAppId, containerLayout, getChildFragmentManager());
        btnRule= (WeIconfont) getActivity().findViewById(Utils.generateId("rule_bnt"));
        // Hidden here so the button only appears once a response allows it.
        if (btnRule!=null){
            btnRule.setVisibility(View.GONE);
        }
    }

    @Override
    protected void inject(View view) {
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity)getActivity()).getComponent())
                    .fragmentModule( new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    @Override
    public void onCached(JSONObject data) {
        checkRuleprov(data);
    }

    @Override
    public void onRespond(JSONObject data) {
        checkRuleprov(data);
    }

    public void checkRuleprov(JSONObject data){
        // Only a "0000" returncode changes anything; any other code, or none, leaves the button as
        // it is.
        if (data.optString("returncode").equals("0000")){
            try {
                // Only an exact "false" role hides the button; any other value, including a
                // missing role read as "", shows it. A missing "data" array or an empty one throws
                // JSONException, which is printed and leaves the button unchanged.
                if (((JSONObject)data.getJSONArray("data").get(0)).optString("role").equals("false")){
                    if (btnRule!=null){
                        btnRule.setVisibility(View.GONE);
                    }
                }else {
                    if (btnRule!=null){
                        btnRule.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
