/*
 * Shows one person's card. initView builds the card table and a span from the widget's custom
 * child components, then onActivityCreated asks the presenter to load the configured datasource
 * for the current OPENID. Cached and fresh results both go through onDataRequested, which fills
 * the card and keeps the row with its jid, account and nickname. Unless the person is the
 * logged-in user, it then puts either an add-friend button or chat and topic buttons into the
 * span. A broadcast that the friend request was accepted swaps the add button for the chat
 * buttons; the receiver lives from activity creation until onDestroy.
 */
package com.telvanex.main.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.dialog.DialogSure;
import com.telvanex.main.injector.DaggerWeFragmentComponent;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人名片
 */
public class PersonCardWidget extends WeWidget implements GetDsMvpView {
    /**
     * Datasource name read from the component's dsname element in initView, but only when
     * MappManager holds params for this app/function pair; onActivityCreated uses it to pick the
     * datasource item.
     */
    private String dsname;
    /**
     * Custom child components keyed by their id attribute; the code later looks up the ids card,
     * add and chat here.
     */
    private Map<String, Component> components = new HashMap<String, Component>(); // 相关微件集合
    private View card;//名片
    private View btnAdd; //加好友
    private View btnChat; //聊天
    private View btnConvs; //查看我们的话题
    /**
     * Holder whose children are replaced by showAddFriend or showChat; it is found inside the
     * inflated card, so it stays null until initView runs.
     */
    private WeSpan span;

    /**
     * Person's XMPP address from fafa_jid; it is compared by bare address (resource stripped)
     * against the logged-in user and against broadcast ids.
     */
    private String jid;
    private String loginAccount;
    private String name;
    /**
     * First data row, kept so the topics button's click can fill its parameters from it.
     */
    private JSONObject row;

    /**
     * Set through PersonCardWidget_MembersInjector when inject runs; it must be non-null before
     * onActivityCreated calls load.
     */
    @Inject
    GetDsPresenter presenter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.ACTION_AGREE_ADD_FRIEND");
        // Registered before the load, so an accept broadcast that arrives while data is pending is
        // still received; the receiver only acts once jid is set.
        Utils.registerReceiver(getActivity(), mReceiver, filter);

        Datasource.Item item = WeUtils.getDsItem(mAppId, mFunId, dsname);
        String openid = ConstManager.getInstance(getActivity()).getConst("OPENID");
        // Results come back through onCached and onRespond.
        presenter.load(item, openid, mAppId, mFunId);
    }

    @Override
    public void onDestroy() {
        if (mReceiver != null) {
            // Pairs with the registration in onActivityCreated.
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // Each widgetcustom child gets the app id resolved from the component and the fragment
        // arguments; if two children share an id, the last one is kept.
        Component[] cmps = getComponent().getChildCmps("widgetcustom");
        for (Component cmp : cmps) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }

        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        // A missing card component makes this line throw a NullPointerException.
        Component tableComponent = components.get("card").getChildCmp("table");
        tableComponent.setAppId(mAppId);
        tableComponent.setFunId(mFunId);
        card = inflaterManager.inflate(getActivity(), tableComponent, mAppId, getChildFragmentManager());
        ((ViewGroup)findViewById(R.id.container)).addView(card);
        // Looked up after the card is added, because span_namecard is a view inside the inflated
        // card.
        span = (WeSpan) findViewById(Utils.generateId("span_namecard"));
        Bundle params = MappManager.getInstance(getActivity()).getParam(MappUtils.unionId(mAppId, mFunId));
        if (params != null) {
            dsname = getComponent().selectSingleElement("dsname").getValue().trim();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    private void onDataRequested(JSONObject result) {
        // Results that arrive after the fragment is detached are ignored, since the handlers need
        // the activity.
        if (isAdded()) {
            try {
                JSONArray datas = result.optJSONArray("data");
                // Only the first row is used; a missing or empty data array leaves the card and
                // buttons unchanged.
                if (datas != null && datas.length() > 0) {
                    JSONObject data = datas.getJSONObject(0);
                    MappUtils.setValue(card, data);
                    row = data;

                    // optString returns an empty string for missing keys, so these fields are
                    // never null after this point.
                    jid = data.optString("fafa_jid");
                    loginAccount = data.optString("login_account");
                    name = data.optString("nick_name");

                    // 显示加好友或聊天
                    String bareAddress = StringUtils.parseBareAddress(jid);
                    WeContactsManager weContactsManager = WeContactsManager.getInstance(getActivity());
                    AppManager appManager = AppManager.getInstance(getActivity());
                    // Example: own bare address a@x and jid a@x/phone both give a@x, so no button
                    // appears on one's own card.
                    if (!appManager.getBareAddress().equals(bareAddress)) { //非自己
                        if (weContactsManager.getFriend(bareAddress) == null) { //还不是朋友
                            showAddFriend();
                        } else {
                            showChat();
                        }
                    }
                }
            } catch (Exception e) {
                // Any JSON or view error is only logged, which can leave the card partly filled.
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加加好友操作
     */
    private void showAddFriend() {
        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        // Clears earlier buttons so that repeated results don't stack them.
        span.removeAllViews();
        if (!WeUtils.isEmptyOrNull(jid)) {
            Component ca = components.get("add");
            ca.setFunId(mFunId);
            inflaterManager.inflate(getActivity(), ca, mAppId, span, null);

            // Exists only if the add component's layout defines btn_add.
            btnAdd = span.findViewById(Utils.generateId("btn_add"));
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final DialogSure dialog = new DialogSure(getActivity());
                    dialog.setTipMsg(getActivity().getString(R.string.txt_add_friend_tips, name));
                    dialog.setLeftButton(getString(R.string.txt_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dimissDialog();
                        }
                    });
                    dialog.setRightButton(getString(R.string.txt_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dimissDialog();
                            WeContactsManager weContactsManager = WeContactsManager.getInstance(getActivity());
                            // Sends the request for the full jid with empty extra arguments; the
                            // card switches to chat only when the accept broadcast arrives.
                            weContactsManager.addFriend(jid, "", "", new OnResponseListener() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailed() {
                                }
                            });
                        }
                    });
                }
            });
        }
    }

    /**
     * 添加聊天和话题操作
     */
    private void showChat() {
        span.removeAllViews();
        // Needs both jid and login account; otherwise the span stays empty.
        if (!WeUtils.isEmptyOrNull(jid) && !WeUtils.isEmptyOrNull(loginAccount)) {
            LinearLayout ll = new LinearLayout(getActivity());
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            String bareAddress = StringUtils.parseBareAddress(jid);
            AppManager appManager = AppManager.getInstance(getActivity());
            InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
            // Checked here again because the broadcast path calls showChat directly.
            if (!appManager.getBareAddress().equals(bareAddress)) { //非自己
                Component chat = components.get("chat");
                chat.setFunId(mFunId);
                inflaterManager.inflate(getActivity(), chat, mAppId, ll, null);
                btnChat = ll.findViewById(Utils.generateId("btn_chat"));
                btnChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChatSingleActivity.class);
                        // The chat is keyed by the bare address, so the resource part of jid is
                        // dropped.
                        intent.putExtra("chat_id", StringUtils.parseBareAddress(jid));
                        intent.putExtra("chat_name", name);
                        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                        // Finishes this activity after starting the chat, so going back does not
                        // return to the card.
                        getActivity().finish();
                    }
                });

                btnConvs = ll.findViewById(Utils.generateId("btn_convs"));
                btnConvs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The card's row fills the click's {dsvalue:...} params (the person's account).
                        Component component = ((Mapp.IDefine) v).getComponent();
                        // Fires only when the clicked view's component defines a click.
                        if (component.getClick() != null) {
                            component.getClick().fire(v, row);
                        }
                    }
                });
            }
            // For one's own card, ll is still added but holds no buttons.
            span.addView(ll);
        }
    }

    /* 广播监听 */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.ACTION_AGREE_ADD_FRIEND".equals(action)) {
                String bareId = intent.getStringExtra("key_bareid");
                // Acts only when the accepted id matches this card's bare address; for example,
                // key_bareid b@x and jid b@x/pc show the chat buttons.
                if (!TextUtils.isEmpty(bareId) && !WeUtils.isEmptyOrNull(jid) && bareId.equals(StringUtils.parseBareAddress(jid))) {
                    showChat(); //已成为好友，显示聊天功能
                }
            }
        }
    };

    @Override
    public void onCached(JSONObject result) {
        // Cached and fresh data take the same path, so the card can be filled twice, with the
        // second pass replacing the buttons.
        onDataRequested(result);
    }

    @Override
    public void onRespond(JSONObject result) {
        onDataRequested(result);
    }

    @Override
    protected void inject(View v) {
        // The host activity must be a BaseActivity; building this component and injecting sets
        // presenter.
        DaggerWeFragmentComponent.builder().baseComponent(DaggerApp.getComponent()).activityComponent(((BaseActivity) getActivity()).getComponent()).fragmentModule(new FragmentModule(this)).dsModule(new DsModule()).build().inject(this);
    }

}
