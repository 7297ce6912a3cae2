/*
 * Shows the micro accounts the user follows for one micro_use type, and keeps the list up to date.
 * When the view is built, rows cached in SQLite for that type are shown at once, and then the
 * follow list is requested from the server. A successful reply replaces both the adapter contents
 * and the cached rows for that type. Broadcasts and Presence packets, registered in onCreate and
 * removed in onDestroy, can add or remove single entries or trigger a fresh request. The adapter
 * sorts its data with the shared comparator each time it is notified, so entries added from any of
 * these paths end up in the same order.
 */
package com.telvanex.main.fragment.im.microaccount;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.PacketListenerManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.microaccount.MicroAccountSearchActivity;
import com.telvanex.main.activity.im.microaccount.MicroMessageActivity;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.DefaultHeader;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.im.MicroAccountDao;
import com.telvanex.main.model.MicroAccount;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONArray;
import org.json.JSONObject;

public class MicroAccountListFragment extends WeWidget implements AdapterView.OnItemClickListener {

    private ListView       lvAccount;
    private LinearLayout tvTip;

    private String mMicroUse;
    private MicroAccountAdapter mAdapter;
    // 是否加载完
    private boolean isLoadFinish;
    // 组件
    private Component listItemComponent;

    private Comparator<MicroAccount> comparator = new MicroAccount.ComparatorMicroAccount();

    /**
     * The CHANGED action carries one MicroAccount and a "follow" flag: true adds it and false
     * removes it, and a missing account is ignored. The REFRESH action requests the whole list
     * again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.MICROACCOUNT_CHANGED".equals(action)) {
                MicroAccount ma = intent.getParcelableExtra(MicroAccount.class.getName());
                boolean follow = intent.getBooleanExtra("follow", false);
                if (ma != null) {
                    if (follow) {
                        mAdapter.add(ma);
                    } else {
                        mAdapter.remove(ma);
                    }
                    // The adapter's override sorts before notifying, so an added account takes its
                    // place in comparator order rather than going to the end.
                    mAdapter.notifyDataSetChanged();
                }
            } else if ("com.telvanex.main.action.MICROACCOUNT_REFRESH".equals(action)) {
                getAttenAccount();
            }
        }
    };

    /**
     * Refetches the follow list only for a Presence whose "business" extension is a
     * BusinessMessage with type "system-message" and caption "agree_invit". Any other packet is
     * ignored.
     */
    private PacketListener mPacketListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            if (packet != null && packet instanceof Presence) {
                Presence pres = (Presence) packet;
                PacketExtension pe = pres.getExtension("business", "http://im.fafacn.com/namespace/business");
                if (pe != null && pe instanceof BusinessMessage) {
                    BusinessMessage bm = (BusinessMessage) pe;
                    if ("system-message".equals(bm.getType()) && "agree_invit".equals(bm.getCaption())) {
                        getAttenAccount();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument defaults to "0", so the DB query, the request parameter and the
        // header title all work with a non-null type.
        mMicroUse = getArguments().getString("micro_use_type");
        mMicroUse = mMicroUse == null ? "0" : mMicroUse;
        IntentFilter filter = new IntentFilter("com.telvanex.main.action.MICROACCOUNT_CHANGED");
        filter.addAction("com.telvanex.main.action.MICROACCOUNT_REFRESH");
        // The receiver and the packet listener added here are removed in onDestroy, so the two
        // methods must stay paired.
        Utils.registerReceiver(getActivity(), mReceiver, filter);
        PacketListenerManager.getInstance().addPacketListener(mPacketListener, new PacketTypeFilter(Presence.class));
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mReceiver);
        PacketListenerManager.getInstance().removePacketListener(mPacketListener);
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        this.initHeader();

        // Each "widgetcustom" child component is given the parent's app id and indexed by its "id"
        // attribute, so the row template and the empty-state template can be looked up by name
        // below.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component component : widgetCustoms) {
            component.setAppId(getComponent().getAppId());
            components.put(component.getAttribute("id"), component);
        }

        lvAccount = (ListView) findViewById(R.id.lvAccount);
        tvTip = (LinearLayout) findViewById(R.id.tvTip);
        listItemComponent = components.get("publist_item");
        Component nodata = components.get("nodata");
        InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
        // The "nodata" component is inflated into tvTip, which becomes the empty-state view shown
        // by the observer below.
        inflaterManager.inflate(getActivity(), nodata, getComponent().getAppId(), tvTip, null);
        lvAccount.setDividerHeight(0);
        // The adapter must exist before getAttenAccount runs, because that method reads
        // mAdapter.getCount() to decide whether to show the progress dialog.
        mAdapter = new MicroAccountAdapter(getActivity());

        // 读取本地数据
        SQLiteManager sqLiteManager = SQLiteManager.getInstance(getActivity());
        // Only the cached rows whose micro_use matches this fragment's type are loaded, and they
        // are sorted so the first display uses the same order as later updates.
        List<MicroAccount> list = (List<MicroAccount>) sqLiteManager.query(MicroAccountDao.class, "micro_use=?", new String[]{mMicroUse});
        Collections.sort(list, comparator);
        mAdapter.addAll(list);
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // 数据加载完后再控制
                if (isLoadFinish) {
                    if (mAdapter.getCount() > 0) {
                        lvAccount.setVisibility(View.VISIBLE);
                        tvTip.setVisibility(View.GONE);
                    } else {
                        lvAccount.setVisibility(View.GONE);
                        tvTip.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        lvAccount.setAdapter(mAdapter);
        lvAccount.setOnItemClickListener(this);

        getAttenAccount();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_microaccount_list;
    }

    private void initHeader() {
        ViewStub viewStubHeader = (ViewStub) findViewById(R.id.viewStubHeader);
        DefaultHeader defaultHeader = new DefaultHeader();
        // The title and the search button are set up only when genHeader reports success. Type "1"
        // gets the second title string, and any other value gets the first.
        boolean flag = defaultHeader.genHeader(getActivity(), getComponent(), getArguments().getString("key_app_id"), viewStubHeader);
        if (flag) {
            if ("1".equals(mMicroUse)) {
                defaultHeader.setTitleContent(getString(R.string.lbl_microaccount_title2));
            } else {
                defaultHeader.setTitleContent(getString(R.string.lbl_microaccount_title1));
            }
            defaultHeader.getIconFontMenu().setVisibility(View.VISIBLE);
            defaultHeader.getIconFontMenu().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MicroAccountSearchActivity.class);
                    intent.putExtra("micro_use_type", mMicroUse);
                    // The current follow list is passed to the search screen as "attens" inside a
                    // "data" bundle, along with the same micro_use type.
                    if (mAdapter.getAll() != null) {
                        Bundle data = new Bundle();
                        data.putParcelableArrayList("attens", (ArrayList<? extends Parcelable>) mAdapter.getAll());
                        intent.putExtra("data", data);
                    }
                    startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
                }
            });
        }
    }

    /**
     * Returns the adapter's live backing list, which the sort in notifyDataSetChanged reorders.
     */
    public List<MicroAccount> getData() {
        return mAdapter.getAll();
    }

    // 获取关注列表
    private void getAttenAccount() {
        final DsParam.Factory builder = new DsParam.Factory();
        if (!WeUtils.isEmptyOrNull(mMicroUse))
            builder.add("micro_use", mMicroUse);
        if (mAdapter.getCount() == 0)
            ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_getting_data));

        IHttpResponse iHttpResponse = new IHttpResponse() {
            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                List<MicroAccount> result = new ArrayList<>();
                JSONArray jsonArray = response.optJSONArray("list");
                // A reply without a "list" array leaves the adapter, the cache and isLoadFinish
                // unchanged, so the cached rows stay on screen.
                if (jsonArray == null) {
                    if (isAdded())
                        ((BaseActivity) getActivity()).closeProgressDialog();
                } else {
                    MicroAccount microAccount;
                    int len = jsonArray.length();
                    for (int i = 0; i < len; i++) {
                        microAccount = WeUtils.parseMicroAccount(jsonArray.optJSONObject(i));
                        result.add(microAccount);
                    }
                    // 更新UI
                    if (isAdded()) {
                        isLoadFinish = true;
                        mAdapter.clear();
                        mAdapter.addAll(result);
                        mAdapter.notifyDataSetChanged();
                    }
                    // 更新DB
                    SQLiteManager sqLiteManager = SQLiteManager.getInstance(WeApp.get());
                    // Deleting before saving replaces, rather than merges, the cached rows for
                    // this micro_use, so accounts the server no longer returns drop out of the
                    // cache. The application context is used because the fragment may already be
                    // detached.
                    sqLiteManager.delete(MicroAccountDao.class, "micro_use=?", new String[]{mMicroUse});
                    sqLiteManager.save(MicroAccountDao.class, result);
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                // On failure the adapter and the cache keep their previous contents, and only a
                // toast is shown.
                if (isAdded())
                    MainService.toast(R.string.txt_get_data_error);
            }

            @Override
            public void onHttpFinish() {
                if (isAdded())
                    ((BaseActivity) getActivity()).closeProgressDialog();
            }
        };
        RestClientHelper.post(builder.create(), "/interface/microaccount/getattenlist", iHttpResponse);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When the app defines the "telvanex_system_publicmsglist" function, the account is opened
        // through it. Otherwise it opens in MicroMessageActivity, using the account's bare id as
        // the chat id.
        MicroAccount ma = mAdapter.getItem(position);
        if (ma != null) {
            MappManager mappManager = MappManager.getInstance(getActivity());
            Function function = mappManager.getFunction(mAppId, "telvanex_system_publicmsglist");
            if (function != null) {
                Intent intent = new Intent(getActivity(), BaseActivity.class);
                intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                Bundle data = new Bundle();
                data.putString("__KEY__APPID__", mAppId);
                data.putString("__KEY__FUNID__", function.getFunctionid());
                intent.putExtra("__KEY__DATA__", data);
                Bundle pm = new Bundle();
                pm.putString("micro_id", ma.getBareid());
                // The micro_id has to be stored in MappManager, keyed by app id and function id,
                // before the activity starts, because the intent itself carries only those two
                // ids.
                mappManager.setParam(mAppId, function.getFunctionid(), pm);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MicroMessageActivity.class);
                intent.putExtra("chat_id", ma.getBareid());
                startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
            }

        }
    }

    /**
     * Rows are built from the "publist_item" component, so this adapter must only be used after
     * initView has set listItemComponent.
     */
    private class MicroAccountAdapter extends BaseAdapter<MicroAccount> {

        public MicroAccountAdapter(Context context) {
            super(context);
        }

        @Override
        protected void convert(int itemViewType, ViewHolderHelper helper, MicroAccount item, ViewGroup parent) {
            WeImage imgHead = (WeImage) helper.getView(Utils.generateId("headpic"));
            // The default head image is set before any other step, so a recycled row never shows
            // the previous account's logo while the new one loads, or when the item is null.
            imgHead.setImageResource(R.drawable.default_public_head);
            if (item != null) {
                WeText txtUserName = (WeText) helper.getView(Utils.generateId("title"));
                txtUserName.setText(item.getActName());
                UILHelper.displayImageOriginal(item.getLogoPathBig(), imgHead, R.drawable.default_public_head, true);
            }
        }

        @Override
        protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
            // Each row is a full-width LinearLayout with a generated "item" id, and the "list"
            // child of the row template is inflated into it. The views that convert later finds by
            // generated id come from that template.
            LinearLayout layout = new LinearLayout(mContext);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);
            layout.setId(Utils.generateId("item"));
            InflaterManager inflaterManager = InflaterManager.getInstance(mContext);
            Component listCmp = listItemComponent.getChildCmp("list");
            inflaterManager.inflate((Activity) mContext, listCmp, mAppId, layout, null);
            return layout;
        }

        @Override
        public void notifyDataSetChanged() {
            // Sorting here, just before observers are notified, is what keeps both single add and
            // remove calls and whole-list replacements in comparator order.
            Collections.sort(mData, comparator);
            super.notifyDataSetChanged();
        }
    }

}
