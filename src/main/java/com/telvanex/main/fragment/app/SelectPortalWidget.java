/*
 * Asks the "getmylist" datasource, through the injected GetDsPresenter, for the current user's
 * list once the activity exists. Cached and fresh replies both go to onDataRequested. Each reply
 * clears the container and inflates "has_portal" when the data array has entries, or "nodata" when
 * it is empty. initView must have run first, because it fills ll and the components map; replies
 * that arrive earlier are dropped.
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
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectPortalWidget extends WeWidget implements GetDsMvpView {
    /**
     * Set by inject() through the Dagger component chain and used in onActivityCreated.
     */
    @Inject
    GetDsPresenter presenter;
    private LinearLayout ll;
    private Map<String, Component> components;
    private WeText title;
    private String yun_appid;
    private Boolean isShown;

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String dsname = "getmylist";
        Datasource.Item item = WeUtils.getDsItem(mAppId, mFunId, dsname);
        // The user's open id sent with the request is read from the constant "OPENID".
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        presenter.load(item, openId, mAppId, mFunId);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        ll = (LinearLayout) findViewById(R.id.container);
        Component[] widgetCustoms = this.getComponent().getChildCmps("widgetcustom");
        components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            // Each custom child gets this widget's app and function ids, so whatever it inflates
            // resolves against the same app.
            cmp.setAppId(WeUtils.getAppId(this.getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        // A non-empty "yun_appid" parameter for this app and function means an existing app is
        // being edited, and the title switches to the edit wording.
        yun_appid = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId)).getString("yun_appid");
        title = (WeText) getActivity().findViewById(Utils.generateId("createapp_title"));
        if (title != null && !WeUtils.isEmptyOrNull(yun_appid)) {
            title.setValue("编辑应用");
        }
        isShown = false;
    }

    private void onDataRequested(JSONObject data) {
        // Replies that arrive before the view is built, or after the fragment has been detached,
        // are ignored.
        if (ll == null || !isAdded())
            return;
        ll.removeAllViews();
        // Only return code "0000" inflates content. Any other code leaves the container empty,
        // because removeAllViews has already run.
        if (data.optString("returncode").equals("0000")) {
            JSONArray array = data.optJSONArray("data");
            if (array.length() > 0) {
                Component body = components.get("has_portal");
                InflaterManager.getInstance(getActivity()).inflate(getActivity(), body, mAppId, ll, getChildFragmentManager());
            } else {
                Component body = components.get("nodata");
                InflaterManager.getInstance(getActivity()).inflate(getActivity(), body, mAppId, ll, getChildFragmentManager());
            }
        }
    }

    @Override
    protected void inject(View view) {
        // Builds the fragment component on top of the app and activity components and injects
        // presenter.
        DaggerWeFragmentComponent.builder().baseComponent(DaggerApp.getComponent()).activityComponent(((BaseActivity) getActivity()).getComponent()).fragmentModule(new FragmentModule(this)).dsModule(new DsModule()).build().inject(this);
    }

    @Override
    public void onCached(JSONObject data) {
        // Cached data is drawn at once and replaced when onRespond delivers fresh data.
        onDataRequested(data);
    }

    @Override
    public void onRespond(JSONObject data) {
        onDataRequested(data);
    }
}
