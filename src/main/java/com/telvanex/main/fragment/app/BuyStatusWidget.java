/*
 * Shows a two-column grid of rows fetched through a data-source presenter, with one header cell
 * above them, inside a swipe layout that refreshes from the top and loads the next page from the
 * bottom. findView builds the views and resolves the data source from the configured components,
 * and onActivityCreated sends the first request. The presenter answers through onCached and
 * onRespond, which merge rows into mData, the list the adapter reads. mPageNo, mRefresh and mCache
 * are state shared by refresh, load and those callbacks. A broadcast receiver, registered in
 * initView and unregistered in onDestroy, reloads after login or submit events and toggles a
 * no-network banner.
 */
package com.telvanex.main.fragment.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xml.dom.Element;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.data.IBinder;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeBackTop;
import com.telvanex.framework.widget.WeGridItem;
import com.telvanex.framework.widget.WeSpan;
import com.telvanex.framework.widget.swipy.SwipyRefreshLayout;
import com.telvanex.framework.widget.swipy.SwipyRefreshLayoutDirection;
import com.telvanex.main.R;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.injector.DaggerWeFragmentComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyStatusWidget extends WeWidget implements GetDsMvpView, SwipyRefreshLayout.OnRefreshListener {
    private static final String TAG = BuyStatusWidget.class.getSimpleName();
    /**
     * Adapter view types: position 0 is always the header, every later position is a data row.
     */
    private static final int TYPE_HEADER = 0, TYPE_ITEM = 1;
    private SwipyRefreshLayout refreshLayout;
    private WeBackTop backTop;
    private TextView txtNetStatue;
    private LinearLayout ll;
    RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private InflaterManager inflaterManager;
    @Inject
    GetDsPresenter presenter;
    private Map<String, Component> components;

    private String dsname;
    /**
     * True means the next response replaces mData; false means it is appended as a further page.
     */
    private Boolean mRefresh = true;
    private List<JSONObject> mData = new ArrayList<>();
    /**
     * Rows most recently added from a cache callback, kept so they can be taken out again when
     * network rows arrive.
     */
    private List<JSONObject> mCache;
    /**
     * Page number sent with the next request; -1 when the data source has no params, and advanced
     * by onRespond after each response.
     */
    private int mPageNo;
    private Datasource.Item dsItem;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.ACTION_LOGIN_SUCCESS".equals(action)) {
                // The refresh is posted 200 ms later on a Handler bound to the thread running
                // onReceive, which for a receiver registered this way is the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 200);
            } else if ("com.telvanex.action.SUBMIT_DATA_SUCCESS".equals(action)) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 200);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // The banner is shown whenever a connectivity change leaves no network and hidden
                // otherwise.
                if (!Utils.hasNetwork(getActivity())) {
                    txtNetStatue.setVisibility(View.VISIBLE);
                } else {
                    txtNetStatue.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only if findView resolved a data source, pushing the stored page number into its
        // params before the first request.
        if (dsItem != null) {
            if (dsItem.getParams() != null) {
                dsItem.getParams().setPageNo(mPageNo);
            }
            getBuystatus();
            try {
                // Looks up the back-to-top view in the parent fragment by generated id; any
                // failure leaves backTop null, and the scroll listener then does nothing.
                View view = getParentFragment().getView().findViewById(Utils.generateId("backtop"));
                if (view instanceof WeBackTop) {
                    backTop = (WeBackTop) view;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in initView.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        // findView runs first so txtNetStatue exists before any connectivity broadcast reaches the
        // receiver.
        findView();
        IntentFilter filter = new IntentFilter("com.telvanex.main.action.ACTION_LOGIN_SUCCESS");
                filter.addAction("com.telvanex.action.SUBMIT_DATA_SUCCESS");
                filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_has_no_network;
    }

    private void findView() {
        ll = (LinearLayout) findViewById(R.id.container);
        txtNetStatue = (TextView) findViewById(R.id.txtNetStatue);
        inflaterManager = InflaterManager.getInstance(getActivity());
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        components = new HashMap<>();
        // Maps each custom child by its id attribute; with duplicate ids the later component wins.
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            cmp.setFunId(mFunId);
            components.put(cmp.getAttribute("id"), cmp);
        }

        // Requires a component with id buystatus that has a grid child; the grid's dsname element
        // names the data source used for all row requests.
        Component childCmp = components.get("buystatus").getChildCmp("grid");
        dsname = childCmp.getSingleElementValue("dsname");
        dsItem = MappUtils.getDsItem(getActivity(), mAppId, mFunId, dsname);
        mPageNo = dsItem != null && dsItem.getParams() != null ? dsItem.getParams().getPageNo() : -1;
        LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Shifts the swipe layout left by 22 density-scaled units.
        lyp.setMargins(Utils.scaleByDensity(getActivity(), -22), 0, 0, 0);

        // Any notification on the grid's bind id triggers a full refresh from page 0.
        BindManager.getInstance(getActivity()).bind(childCmp.getBindId(), new IBinder() {
            @Override
            public void notifyBinder(String type) {
                refresh();
            }
        });
        refreshLayout = new SwipyRefreshLayout(getActivity());
        refreshLayout.setLayoutParams(lyp);
        // Both directions are enabled so onRefresh can tell a top pull from a bottom pull.
        refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = new RecyclerView(getActivity());
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The header spans both columns
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mAdapter);
        refreshLayout.addView(recyclerView);
        ll.addView(refreshLayout);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (backTop != null) {
                    // Hidden at position 0 and shown once the first visible position exceeds 2;
                    // positions 1 and 2 leave it as it was, so scrolling back up from 5 to 2 keeps
                    // it visible.
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (firstVisibleItem == 0) {
                        backTop.setVisibility(View.GONE);
                    } else if (firstVisibleItem > 2) {
                        backTop.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Inflates the gridheader component; unless it is tagged for slides, fills it with one row
     * fetched from the header's own data source.
     */
    private View getHeader() {
        Component header = components.get("buystatus").getChildCmp("grid").getChildCmp("gridheader");
        header.setAppId(mAppId);
        header.setFunId(mFunId);
        View head = inflaterManager.inflate(getActivity(), header, mAppId, getChildFragmentManager());
        AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        head.setLayoutParams(alp);
        if (!header.hasTag("slides", true)) {
            Element el = header.selectSingleElement("dsname", true);
            if (el != null) {
                getImage(head, el.getValue());
            }
        }
        return head;
    }

    private void getImage(final View v, String dsname) {
        Bundle args = getParentFragment().getArguments();
        // Nothing is requested without the params bundle in the parent's arguments, so the header
        // stays unfilled.
        if (args != null && args.getBundle("__KEY__PARAMS__") != null) {
            DsParam.Factory builder = WeUtils.getDsParam(dsname, mAppId, mFunId, getActivity(), args.getBundle("__KEY__PARAMS__"));
            RestClientHelper.post(builder.create(), "/interface/dataaccess", new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    try {
                        // Binds only the first object of the response's data array; a missing
                        // array throws and is ignored, leaving the header as inflated.
                        MappUtils.setValue(v, response.optJSONArray("data").optJSONObject(0));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {

                }

                @Override
                public void onHttpFinish() {

                }
            });
        }
    }

    /**
     * Sends a request only when the data source, its name and the parent's params bundle are all
     * present; results come back through onCached and onRespond.
     */
    private void getBuystatus() {
        Bundle args = getParentFragment().getArguments();
        if (dsname != null && dsItem != null) {
            if (args != null && args.getBundle("__KEY__PARAMS__") != null) {
                String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
                presenter.load(dsItem, openId, mAppId, args.getBundle("__KEY__PARAMS__"));
            }
        }
    }

    @Override
    protected void inject(View view) {
        // Builds the component from the app, the hosting activity and this fragment, then fills
        // the presenter field.
        DaggerWeFragmentComponent.builder().baseComponent(DaggerApp.getComponent()).activityComponent(((BaseActivity) getActivity()).getComponent()).fragmentModule(new FragmentModule(this)).dsModule(new DsModule()).build().inject(this);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        // Top pulls restart from page 0, bottom pulls fetch the next page; other directions are
        // ignored.
        switch (direction) {
            case TOP:
                refresh();
                break;

            case BOTTOM:
                load();
                break;
        }
    }

    private void refresh() {
        if (!TextUtils.isEmpty(dsname) && dsItem != null) {
            // Clears the rows at once, so only the header shows until the response arrives, and
            // marks the next response as a replacement.
            mPageNo = 0;
            mData.clear();
            mAdapter.notifyDataSetChanged();
            mRefresh = true;
            if (dsItem.getParams() != null) {
                dsItem.getParams().setPageNo(mPageNo);
            }
            getBuystatus();
        }
    }

    private void load() {
        if (!TextUtils.isEmpty(dsname) && dsItem != null) {
            // Keeps current rows and requests mPageNo, which onRespond advanced after the previous
            // page.
            mRefresh = false;
            if (dsItem.getParams() != null) {
                dsItem.getParams().setPageNo(mPageNo);
            }
            getBuystatus();
        }
    }

    @Override
    public void onCached(JSONObject data) {
        try {
            JSONArray array = data.optJSONArray("data");
            if (array != null && array.length() > 0) {
                if (mRefresh) {
                    mData.clear();
                }
                removeCacheData();
                mCache = Utils.toList(array);
                mData.addAll(mCache);
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void onRespond(JSONObject data) {
        try {
            JSONArray array = data.optJSONArray("data");
            if (array != null && array.length() > 0) {
                if (mRefresh) {
                    mData.clear();
                } else {
                    removeCacheData();
                }
                mData.addAll(Utils.toList(array));
                mAdapter.notifyDataSetChanged();
            }
            mPageNo++;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    // Drops the rows that were shown from the cache before fresh rows are added
    private void removeCacheData() {
        if (mCache != null && mCache.size() > 0) {
            // removeAll matches by equals, which JSONObject inherits from Object, so only the
            // exact objects added from the cache are removed.
            mData.removeAll(mCache);
        }
    }

    /**
     * Position 0 is the header and position n shows mData[n - 1]; the count is one more than the
     * rows, so the header appears even with no data.
     */
    private RecyclerView.Adapter mAdapter = new RecyclerView.Adapter<ViewHolder>() {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewHolder holder;
            if (viewType == TYPE_HEADER) {
                holder = new ViewHolder(getHeader());
            } else {
                // Rows are wrapped in a vertical LinearLayout whose first child is the inflated
                // item; OnItemClickListener depends on that layout.
                LinearLayout ll = new LinearLayout(getActivity());
                AbsListView.LayoutParams alp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                ll.setLayoutParams(alp);
                ll.setOrientation(LinearLayout.VERTICAL);

                Component compItem = components.get("buystatus").getChildCmp("grid").getChildCmp("griditem");
                long starTime = System.currentTimeMillis();
                View item = inflaterManager.inflate(getActivity(), compItem, components.get("buystatus").getAppId(), getChildFragmentManager());
                WeSpan buystatus = (WeSpan) item.findViewById(com.telvanex.core.common.Utils.generateId("buystatus"));
                // Both the buy and buyed components are inflated into the item's buystatus span,
                // and onBindViewHolder shows one of them per row.
                inflaterManager.inflate(getActivity(), components.get("buy"), mAppId, buystatus, getChildFragmentManager());
                inflaterManager.inflate(getActivity(), components.get("buyed"), mAppId, buystatus, getChildFragmentManager());
                Log.i(TAG, "onCreateViewHolder: inflate views=" + (System.currentTimeMillis() - starTime));

                ll.addView(item);
                holder = new ViewHolder(ll);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header is never rebound; it keeps the content loaded when it was created.
            if (position != 0) {
                final JSONObject data = mData.get(position - 1);
                holder.itemView.setOnClickListener(new OnItemClickListener(data));
                MappUtils.setValue(holder.itemView, data);
                View buy = holder.itemView.findViewById(com.telvanex.core.common.Utils.generateId("buy"));
                View bought = holder.itemView.findViewById(com.telvanex.core.common.Utils.generateId("buyed"));
                // Both are hidden first because holders are reused, so a row must not keep the
                // previous row's choice.
                buy.setVisibility(View.GONE);
                bought.setVisibility(View.GONE);
                // The buy view shows only when buy_status equals the fixed text; any other value,
                // including a missing field, for which optString gives an empty string, shows the
                // buyed view.
                if ("获取".equals(data.optString("buy_status"))) {
                    buy.setVisibility(View.VISIBLE);
                } else {
                    bought.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return mData.size() + 1;
        }
    };

    private static class ViewHolder extends RecyclerView.ViewHolder {
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }

    /**
     * Holds the row bound to a cell and, on click, fires the click action of the cell's first
     * child, but only if that child is a WeGridItem whose component defines a click.
     */
    private static class OnItemClickListener implements View.OnClickListener {
        JSONObject data;

        public OnItemClickListener(JSONObject data) {
            this.data = data;
        }

        @Override
        public void onClick(View view) {
            LinearLayout ll = (LinearLayout) view;
            View v = ll.getChildAt(0);
            if (v instanceof WeGridItem) {
                Component cmp = ((Mapp.IDefine) v).getComponent();
                if (cmp.getClick() != null) {
                    cmp.getClick().fire(v, data);
                }
            }
        }
    }
}
