/*
 * Shows a profile card built from this component's widgetcustom children, loads its data through
 * GetDsPresenter, and fills a span with either a follow button or a chat button. initView indexes
 * the children by id, inflates the "card" child's table into the container, finds the span, and
 * may read dsname. onActivityCreated then asks the presenter for that data source with the OPENID
 * constant. Cached and fresh answers fill the card, store jid and pick the button, except that a
 * fresh answer after a follow click shows chat. A broadcast receiver closes the activity when a
 * micro-account change names this jid.
 */
package com.telvanex.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Params;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.model.MicroAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicCardWidget extends WeWidget implements GetDsMvpView {

    private WeSpan span;
    private String dsname;
    private View card;
    private View btnAtten;
    /**
     * Set when the follow button is clicked and cleared by the next onRespond; onCached does not
     * check it.
     */
    private boolean following;

    /**
     * widgetcustom children keyed by their "id" attribute; the code looks up "card", "add" and
     * "chat".
     */
    private Map<String, Component> components = new HashMap<>();
    private View btnPublic;

    @Inject
    GetDsPresenter presenter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Requests the data source named by dsname. onDataRequested handles the answer through
        // onCached or onRespond.
        Datasource.Item item = WeUtils.getDsItem(mAppId, mFunId, dsname);
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        presenter.load(item, openId, mAppId, mFunId);
    }
    private String jid;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        for(Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            // A later child with the same id replaces an earlier one in the map.
            components.put(cmp.getAttribute("id"), cmp);
        }

        InflaterManager instance = InflaterManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvanex.main.action.MICROACCOUNT_CHANGED");
        Utils.registerReceiver(getActivity(), mReceiver, intentFilter);
        // The card's table gets this widget's app and function ids before inflation, and is then
        // added to the container.
        Component childCmp = components.get("card").getChildCmp("table");
        childCmp.setAppId(mAppId);
        childCmp.setFunId(mFunId);
        card = instance.inflate(getActivity(), childCmp, mAppId, getChildFragmentManager());

        ((ViewGroup)findViewById(R.id.container)).addView(card);
        span = (WeSpan)findViewById(Utils.generateId("span_publiccard"));
        Bundle bundle = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
        // dsname is read from the component's "dsname" element only when MappManager holds params
        // for this app and function id pair.
        if (bundle != null) {
            Element elDs = getComponent().selectSingleElement("dsname");
            dsname = elDs.getValue().trim();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    private void onDataRequested(JSONObject data){
        // Responses are skipped if the fragment is no longer added. Only the first element of
        // "data" fills the card. An atten_state of "0" shows follow; any other value, including a
        // missing one (optString gives ""), shows chat. An empty or missing array changes nothing.
        if (isAdded()) {
            try {
                JSONArray dataArray = data.optJSONArray("data");
                if (dataArray != null && dataArray.length() > 0) {
                    JSONObject obj = dataArray.getJSONObject(0);
                    MappUtils.setValue(card, obj);
                    this.jid = obj.optString("jid");
                    String atten = obj.optString("atten_state");
                    if ("0".equals(atten)) {
                        showAtten();
                    } else {
                        showPublic();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Replaces the span's contents. The follow button is added only once jid is known, and its
     * click loads the data source named by the "add" component's dsname element.
     */
    private void showAtten(){
        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        span.removeAllViews();
        if (!WeUtils.isEmptyOrNull(jid)) {
            Component add = components.get("add");
            final Element element = add.selectSingleElement("dsname");
            inflaterManager.inflate(getActivity(), add, mAppId, span, null);
            btnAtten = span.findViewById(Utils.generateId("btn_add"));
            btnAtten.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow data source answers without card data; its answer shows chat.
                    following = true;
                    Datasource.Item item = WeUtils.getDsItem(mAppId, mFunId, element.getValue().trim());
                    presenter.load(item, ConstManager.getInstance(getActivity()).getConst("OPENID"), mAppId, mFunId);
                }
            });
        }

    }

    /**
     * Replaces the span with the "chat" component's button when jid is known. The click makes sure
     * the click's params carry micro_id = jid before firing. For example, params [a=1] become
     * [a=1, micro_id=jid], an existing micro_id is overwritten, and a click with no params gets a
     * new Params holding only micro_id.
     */
    private void showPublic(){
        span.removeAllViews();
        if (!WeUtils.isEmptyOrNull(jid)) {
            InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
            Component convs = components.get("chat");
            inflaterManager.inflate(getActivity(), convs, mAppId, span, null);
            btnPublic = span.findViewById(Utils.generateId("btn_chat"));
            btnPublic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Component cmp = ((Mapp.IDefine) v).getComponent();
                    Params.Item param = new Params.Item();
                    param.addChild(new Element("paramname", "micro_id"));
                    param.addChild(new Element("paramvalue", jid));
                    Params params = cmp.getClick().getParams();

                    if (params != null) {
                        boolean has = false;
                        List<Params.Item> items = params.getItems();
                        for (Params.Item it : items) {
                            if (it.getParamName().equals("micro_id")) {
                                it.setParamValue(jid);
                                has = true;
                                break;
                            }
                        }
                        if (!has) {
                            params.addChild(param);
                        }
                    } else {
                        Params params1 = new Params();
                        params1.addChild(param);
                        cmp.getClick().addChild(params1);
                    }
                    cmp.getClick().fire(v, null);
                }
            });
        }
    }

    @Override
    protected void inject(View view) {
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    @Override
    public void onCached(JSONObject data) {
        onDataRequested(data);
    }

    @Override
    public void onRespond(JSONObject data) {
        // The answer to a follow request carries no card data, so only the button is switched to
        // chat.
        if (following) {
            following = false;
            showPublic();
        } else {
            onDataRequested(data);
        }
    }

    /**
     * Finishes the activity when the changed micro-account's bare id equals the loaded jid.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if("com.telvanex.main.action.MICROACCOUNT_CHANGED".equals(action)){
                MicroAccount ma = intent.getParcelableExtra(MicroAccount.class.getName());
                // jid stays null until the card data has been loaded
                if(jid != null && jid.equals(ma.getBareid()) && getActivity() != null){
                    getActivity().finish();
                }
            }
        }

    };

}
