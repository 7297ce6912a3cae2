/*
 * Shows a card built from component definitions, fills it with the first row of a data source, and
 * puts one of three action buttons below it. initView splits the widget's "widgetcustom" children
 * into a map by id, inflates the "card" table and finds the span that holds the button.
 * onActivityCreated asks the injected presenter to load data, and the presenter answers through
 * onCached or onRespond. Both go to onDataRequested, which fills the card, stores eno, jid and
 * circleid, and picks showAtten, showCircle or showPublic from "atten_state". Those methods and
 * their click handlers read the stored fields.
 */
package com.telvanex.main.fragment;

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
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Params;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.presenter.EntCardPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class EntCardWidget extends WeWidget implements EntCardPresenter.EntCardMvpView{
    private View card;
    /**
     * Keyed by each child's "id" attribute and later read with "card", "add", "circle" and "chat";
     * a repeated id overwrites the earlier entry.
     */
    private Map<String, Component> components = new HashMap<>();
    private WeSpan span;
    private View btnPublic;
    private View btnAtten;
    /**
     * eno, jid and circleid come from the latest response; optString gives "" when a key is
     * absent, which the show methods treat as empty.
     */
    private String eno;
    private String jid;
    private String circleid;
    @Inject
    EntCardPresenter presenter;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        Component[] items = getComponent().getChildCmps("widgetcustom");
        for(Component item : items){
            item.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(item.getAttribute("id"), item);
        }

        InflaterManager im = InflaterManager.getInstance(getActivity());

        // Requires a "card" entry with a "table" child; otherwise a NullPointerException is thrown
        // here.
        Component cardCmp = components.get("card").getChildCmp("table");
        // The card gets the widget's own mAppId and mFunId, not the per-item app id set in the
        // loop above.
        cardCmp.setAppId(mAppId);
        cardCmp.setFunId(mFunId);
        card = im.inflate(getActivity(), cardCmp, mAppId, getChildFragmentManager());

        ViewGroup con = (ViewGroup) findViewById(R.id.container);
        con.addView(card);

        span = (WeSpan) findViewById(Utils.generateId("span_entcard"));

    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Data is loaded only when MappManager holds a parameter bundle for this app and function
        // pair; otherwise the card stays unfilled.
        Bundle des = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
        if(des != null){
            String dsname = getComponent().selectSingleElement("dsname").getValue().trim();
            getData(dsname, false);
        }
    }

    /**
     * isAdd picks follow over load; either way the result returns through onCached or onRespond
     * and re-renders the card.
     */
    private void getData(String dsname, boolean isAdd) {
        Datasource.Item ds = WeUtils.getDsItem(mAppId, mFunId, dsname);
        if(ds == null){
            // Also reached from the add button's click handler, so a bad dsname there throws at
            // click time.
            throw new IllegalArgumentException("the function has not define this dsname, which is:"+dsname);
        }
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        if(isAdd){
            presenter.follow(ds, openId, mAppId, mFunId);
        }else {
            presenter.load(ds, openId, mAppId, mFunId);
        }
    }

    private void onDataRequested(DsResult dsResult) {
        // Skips results that arrive after the fragment is detached, because the show methods need
        // getActivity and the views.
        if(!isAdded())return;
        try {
            JSONObject jsonObject = dsResult.getJSON();
            JSONArray array = jsonObject.optJSONArray("data");
            // Only the first row is used; a missing or empty array leaves the card and the span
            // unchanged.
            if (array != null && array.length() > 0) {
                jsonObject = array.getJSONObject(0);
                MappUtils.setValue(card, jsonObject);

                eno = jsonObject.optString("eno");
                jid = jsonObject.optString("public_account_jid");
                circleid = jsonObject.optString("circle_id");
                String atten = jsonObject.optString("atten_state");
                // "0" shows the add button, "2" the circle button, and any other value, including
                // "", the chat button.
                if("0".equals(atten)){
                    showAtten();
                }else if("2".equals(atten)){
                    showCircle(jsonObject);
                }else{
                    showPublic();
                }
            }
        } catch (Exception e) {
            // Any failure, such as a JSON error, is printed and swallowed, so the card keeps its
            // earlier content.
            e.printStackTrace();
        }
    }

    private void showAtten() {
        InflaterManager im = InflaterManager.getInstance(getActivity());
        // Cleared before the check so a button from an earlier response is removed even when
        // nothing new is shown.
        span.removeAllViews();
        if (WeUtils.isEmptyOrNull(eno) || WeUtils.isEmptyOrNull(jid)) {
            return;
        }
        Component weCmp = components.get("add");
        // The dsname element is taken at inflate time and read again on each click.
        final Element element = weCmp.selectSingleElement("dsname");
        im.inflate(getActivity(), weCmp, mAppId, span, null);
        btnAtten = span.findViewById(Utils.generateId("btn_add"));
        btnAtten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dsname = element.getValue().trim();
                getData(dsname, true);
            }
        });
    }

    private void showCircle(final JSONObject jsonObject) {
        span.removeAllViews();
        if (WeUtils.isEmptyOrNull(circleid)) {
            return;
        }
        InflaterManager im = InflaterManager.getInstance(getActivity());
        Component weCmp = components.get("circle");
        im.inflate(getActivity(), weCmp, mAppId, span, null);
        // The circle layout also uses the "btn_chat" id, and its button is stored in btnPublic.
        btnPublic = span.findViewById(Utils.generateId("btn_chat"));
        btnPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view is cast to Mapp.IDefine to reach its component's click action;
                // the row JSON is passed as the event data.
                Component component = ((Mapp.IDefine) v).getComponent();
                if(component.getClick() != null){
                    component.getClick().fire(v, jsonObject);
                }
            }
        });
    }

    @Override
    public void onCached(DsResult dsResult) {
        onDataRequested(dsResult);
    }

    @Override
    public void onRespond(DsResult dsResult) {
        onDataRequested(dsResult);
    }

    @Override
    public void showPublic() {
        span.removeAllViews();
        if (WeUtils.isEmptyOrNull(jid)) {
            return;
        }
        InflaterManager im = InflaterManager.getInstance(getActivity());
        Component weCmp = components.get("chat");
        im.inflate(getActivity(), weCmp, mAppId, span, null);
        btnPublic = span.findViewById(Utils.generateId("btn_chat"));
        btnPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do the click operation
                Component component = ((Mapp.IDefine) v).getComponent();
                if(component.getClick() != null){
                    // Builds a "micro_id" parameter that holds the current jid.
                    Params.Item item = new Params.Item();
                    item.addChild(new Element("paramname", "micro_id"));
                    item.addChild(new Element("paramvalue", jid));
                    Params params = component.getClick().getParams();
                    if(params != null){
                        boolean isSet = false;
                        List<Params.Item> items = params.getItems();
                        // An existing micro_id is updated in place, so repeated clicks do not add
                        // copies: the first click with no Params creates one holding a single
                        // item, and a later click finds that item and overwrites its value.
                        for(Params.Item it : items){
                            if(it.getParamName().equals("micro_id")){
                                it.setParamValue(jid);
                                isSet = true;
                                break;
                            }
                        }
                        if(!isSet)
                            params.addChild(item);
                    }else{
                        params = new Params();
                        params.addChild(item);
                        component.getClick().addChild(params);
                    }
                    // No data object is passed; jid reaches the action only through the micro_id
                    // parameter.
                    component.getClick().fire(v, null);
                }
            }
        });
    }

    @Override
    protected void inject(View view) {
        // Casts the activity to BaseActivity, so any other host activity throws
        // ClassCastException; presenter is null until this has run.
        DaggerWeFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build().inject(this);
    }
}
