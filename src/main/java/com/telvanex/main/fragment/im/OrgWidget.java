/*
 * Shows an organisation tree as a horizontal bar of departments (rcyBar) above a pull-to-refresh
 * list (mListView) holding the current department's sub-departments and then its employees.
 * mCurrentDept is the shared state: bar taps, list taps, server callbacks and broadcasts all read
 * it, and each rebuilds the list from OrganNodeManager's cached departments and employees for that
 * id. Server loads run as QueryTask on a private HandlerThread, and each department query is
 * followed by an employee query for the same id. Their results are applied through mHandler only
 * while mCurrentDept still has the queried id. initView(inflater, ...) must create mQueryHandler
 * before initView() and initData() run, because both initData and onRefresh post to it; onDestroy
 * quits its looper and unregisters the receiver.
 */
package com.telvanex.main.fragment.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.main.R;
import com.telvanex.main.activity.im.OrgSearchActivity;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.adapter.im.OrgBarAdapter;
import com.telvanex.main.adapter.im.OrgWidgetAdapter;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.model.Node;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.util.StringUtils;

public class OrgWidget extends WeWidget implements View.OnClickListener,
        AdapterView.OnItemClickListener, ContentListView.IXListViewListener {
    protected OrgWidgetAdapter adapter;
    protected ContentListView mListView;
    private RecyclerView rcyBar;
    private OrgBarAdapter mBarAdapter;
    /**
     * Own bare address from AppManager, sent with every department query in QueryTask.
     */
    private String mBareID;
    /**
     * Cache of departments and employees shared by every list rebuild; onDestroy clears it, so the
     * next initData reloads it from the database.
     */
    private OrganNodeManager onm;
    /**
     * Last entry of the breadcrumb bar and the department the list shows; it stays null until a
     * root node is known, and every callback compares its id against the id it queried.
     */
    private Node mCurrentDept;
    private Handler mQueryHandler;
    /**
     * Set false in initView and true once initData has filled the screen from cache; while true,
     * initData skips the cache and starts a pull refresh instead.
     */
    private boolean IsRefreshmbarAdapter;

    public boolean isRefreshmbarAdapter() {
        return IsRefreshmbarAdapter;
    }

    public void setIsRefreshmbarAdapter(boolean isRefreshmbarAdapter) {
        IsRefreshmbarAdapter = isRefreshmbarAdapter;
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);

        // Queries run on this "query_org" thread, which must exist before initData or onRefresh
        // post to mQueryHandler; onDestroy quits its looper.
        HandlerThread ht = new HandlerThread("query_org");
        ht.start();
        mQueryHandler = new Handler(ht.getLooper());
        setIsRefreshmbarAdapter(Boolean.FALSE);
        registerReceiver();
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_org;
    }

    @Override
    public void onRefresh() {
        // With no current department the fixed id "-10000" is queried, and queryDept checks for
        // that id to adopt onm.getRoot() as the first department. The refresh time is stamped when
        // the query is posted, not when it finishes.
        if (mCurrentDept == null) {
            mQueryHandler.post(new QueryTask("-10000"));
        } else {
            mQueryHandler.post(new QueryTask(mCurrentDept.getNodeID()));
        }
        mListView.setRefreshTime(WeUtils.getStringDateTime(new Date()));
    }

    @Override
    public void onLoadMore() {
    }

    private void registerReceiver() {
        // Only the five actions handled in mReceiver are subscribed; mReceiver answers each of
        // them from cached data without a server call.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.telvanex.main.ACTION_ORGAN_STATUS_REFRESH");
        filter.addAction("com.telvanex.main.ACTION_AGREE_ADD_FRIEND");
        filter.addAction("com.telvanex.main.ACTION_ORGAN_REFRESH");
        filter.addAction("com.telvanex.main.ACTION_ORGAN_EDIT_DEPT");
        filter.addAction("com.telvanex.main.ACTION_REFRESH_CURRENT_DEPT");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    private void initView() {
        // A horizontal LinearManager keeps the breadcrumbs in one row, and its onMeasure sets the
        // bar's height.
        LinearLayoutManager layoutManager = new LinearManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListView = (ContentListView) findViewById(R.id.org_list);
        rcyBar = (RecyclerView) findViewById(R.id.rcyBar);

        mListView.setXListViewListener(this);
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false);
        mListView.setOnItemClickListener(this);
        rcyBar.setLayoutManager(layoutManager);
        // The organisation screen's search button belongs to the host activity's template, when it
        // has one.
        View search = getActivity().findViewById(Utils.generateId("org_search"));
        if (search != null) {
            setOnClickListener(search);
        }

        // Custom child components are indexed by their "id" attribute. org_bar and org_item are
        // then given mAppId and dereferenced without a check, so the layout must define both,
        // while contact_item may be absent and then reaches OrgWidgetAdapter as null.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }

        Component orgBar = components.get("org_bar");
        orgBar.setAppId(mAppId);
        Component orgItem = components.get("org_item");
        orgItem.setAppId(mAppId);
        Component contactItem = components.get("contact_item");
        if (contactItem != null) {
            contactItem.setAppId(mAppId);
        }

        mBarAdapter = new OrgBarAdapter(getActivity(), orgBar);
        mBarAdapter.setViewHolderItemClick(new OrgBarAdapter.ViewHolderItemClick() {
            @Override
            public void onItemClick(OrgBarAdapter.ViewHolder viewHolder) {
                // getAdapterPosition is negative for a holder that is not bound to a position, so
                // such taps are dropped.
                int postion = viewHolder.getAdapterPosition();
                if (postion >= 0) {
                    selectBarDept(postion);
                }

            }
        });
        rcyBar.setAdapter(mBarAdapter);
        mBareID = AppManager.getInstance(getActivity()).getBareAddress();
        Map<String, Component> ps = new HashMap<>();
        ps.put("org_item", orgItem);
        ps.put("contact_item", contactItem);
        adapter = new OrgWidgetAdapter(getActivity(), ps);
        mListView.setAdapter(adapter);
    }

    /**
     * The cache is filled from the database when it is empty. With no departments, no root or a
     * second call, pull refresh takes over through onRefresh. Otherwise the root is shown from
     * cache at once, while a server query for the root is posted to update it later.
     */
    protected void initData() {
        onm = OrganNodeManager.getInstance(getActivity());
        if (onm.getDepts().size() <= 0) {
            onm.loadFromDB();
        }
        List<Node> depts = onm.getDepts();
        if (depts == null || depts.size() == 0 || onm.getRoot() == null || isRefreshmbarAdapter()) {
            mListView.refresh();
            return;
        }
        Node root = onm.getRoot();
        mCurrentDept = root;
        mQueryHandler.post(new QueryTask(mCurrentDept.getNodeID()));
        mBarAdapter.clear();
        mBarAdapter.add(root);
        mBarAdapter.notifyDataSetChanged();
        adapter.clear();
        adapter.addAll(onm.getDepts(root.getNodeID()));
        adapter.addAll(onm.getmEmployees(root.getNodeID()));
        adapter.notifyDataSetChanged();
        setIsRefreshmbarAdapter(Boolean.TRUE);
    }

    /**
     * 列表单项的点击
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long arg3) {
        // List positions include header rows, so with one header a tap at position 1 is item 0;
        // negative results are header taps and are ignored.
        position = position - mListView.getHeaderViewsCount();
        if (position >= 0) {
            Node node = adapter.getItem(position);
            if (node.getNodeType().equals(Node.NodeType.employee)) {
                clickEmployee(view, node);
            } else {
                // Departments whose employee count is zero cannot be opened.
                if (node.getEmployeeCount() > 0) {
                    clickDept(node);
                }
            }
        }
    }

    private void selectBarDept(int position) {
        // Any pending refresh indicator is stopped here, and late query results for the old
        // department are dropped because mCurrentDept changes below.
        mListView.stopRefresh();
        Node node = mBarAdapter.getItem(position);

        // Tapping the department already current changes nothing. For another entry the bar is cut
        // back to it: with bar [Root, A, B], tapping index 1 makes A current and leaves [Root, A].
        if (mCurrentDept == null || !mCurrentDept.getNodeID().equals(node.getNodeID())) {
            mCurrentDept = node;
            List<Node> tempNodes = new ArrayList<>();
            // Nodes are copied out before clear(), and subList(0, position + 1) keeps the tapped
            // entry and every entry before it.
            tempNodes.addAll(mBarAdapter.getAll());
            mBarAdapter.clear();
            mBarAdapter.addAll(tempNodes.subList(0, position + 1));
            mBarAdapter.notifyDataSetChanged();
            if (mBarAdapter.getItemCount() > 0) {
                rcyBar.scrollToPosition(mBarAdapter.getItemCount() - 1);
            }
            adapter.clear();
            adapter.addAll(onm.getDepts(node.getNodeID()));
            adapter.addAll(onm.getmEmployees(node.getNodeID()));
            adapter.notifyDataSetChanged();
            mListView.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search button from the host template is handled; it opens OrgSearchActivity
        // with the component's app id.
        if (v.getId() == Utils.generateId("org_search")) {
            startActivity(WeUtils.setAppId(new Intent(getActivity(), OrgSearchActivity.class), getComponent(), getArguments()));
        }
    }

    // 选择组织成员
    protected void clickEmployee(View view, Node employee) {
        // An employee row works only when its first child is a Mapp.IDefine whose component
        // defines a Click, which is fired with that child as the view; other rows do nothing.
        if (view instanceof ViewGroup) {
            View childAt = ((ViewGroup) view).getChildAt(0);
            if (childAt instanceof Mapp.IDefine) {
                Click click = ((Mapp.IDefine) childAt).getComponent().getClick();
                if (click != null) {
                    click.fire(childAt, null);
                }
            }

        }
    }

    // 选择子部门
    protected void clickDept(Node dept) {
        // mCurrentDept must be set, as it is dereferenced at once. A sibling (same pid) replaces
        // the last bar entry, so [Root, A] becomes [Root, A2]; any other department is appended,
        // so a child A1 of A gives [Root, A, A1].
        if (!mCurrentDept.getNodeID().equals(dept.getNodeID())) {
            if (mCurrentDept.getPid().equals(dept.getPid())) {
                mBarAdapter.remove(mCurrentDept);
                mBarAdapter.add(dept);
                mBarAdapter.notifyDataSetChanged();
                if (mBarAdapter.getItemCount() > 0) {
                    rcyBar.scrollToPosition(mBarAdapter.getItemCount() - 1);
                }
                mCurrentDept = dept;
            } else {
                mCurrentDept = dept;
                mBarAdapter.add(dept);
                mBarAdapter.notifyDataSetChanged();
                if (mBarAdapter.getItemCount() > 0) {
                    rcyBar.scrollToPosition(mBarAdapter.getItemCount() - 1);
                }
            }
            List<Node> list = new ArrayList<>();
            list.addAll(onm.getDepts(dept.getNodeID()));
            list.addAll(onm.getmEmployees(dept.getNodeID()));
            // When the cache has nothing under the new department, a server refresh through
            // onRefresh is needed. Without a network a toast is shown and the method returns
            // early, leaving the list's rows and scroll as they were.
            if (list.isEmpty()) {
                if (!Utils.hasNetwork(getActivity())) {
                    MainService.toast(getString(R.string.txt_current_no_network));
                    return;
                }
                mListView.refresh();
            } else {
                adapter.clear();
                adapter.addAll(list);
                adapter.notifyDataSetChanged();
            }
            mListView.setSelection(0);
            if (mBarAdapter.getItemCount() > 0) {
                rcyBar.scrollToPosition(mBarAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared manager here empties its cache for every user of
        // OrganNodeManager.getInstance.
        onm.clear();
        getActivity().unregisterReceiver(mReceiver);
        if (mQueryHandler != null) {
            // Quitting the looper drops QueryTasks still queued on the "query_org" thread.
            mQueryHandler.getLooper().quit();
        }
    }

    private void gotoChat(String chatId, String name, int type) {
        Intent intent = null;
        // Type 1 opens the group chat screen; any other type opens the one-to-one screen.
        if (type == 1) {// 群组聊天
            intent = new Intent(getActivity(), ChatGroupActivity.class);
        } else {
            intent = new Intent(getActivity(), ChatSingleActivity.class);
        }
        // The bare address is split on commas. For ids "x" and "y", chat_id becomes "x/y" and "y"
        // is also sent as chat_resource, while a single id is passed unchanged.
        String[] ids = StringUtils.parseBareAddress(chatId).split(",");
        intent.putExtra("chat_id", ids.length > 1 ? String.format("%s/%s", ids[0], ids[1]) : ids[0]);
        intent.putExtra("chat_name", name);
        if (ids.length > 1) {
            intent.putExtra("chat_resource", ids[1]);
        }
        startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
    }

    /**
     * 重写高度LinearLayoutManager
     */
    public class LinearManager extends LinearLayoutManager {
        /**
         * Size cached after the first measurement taken from a scrap view; once measuredHeight is
         * above zero every later pass reuses it.
         */
        private int measuredWidth = 0;
        private int measuredHeight = 0;

        public LinearManager(Context context) {
            super(context);
        }

        public LinearManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LinearManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // With items but no scrap views yet, the bar gets the full screen width and a fixed
            // height of 125 pixels, and nothing is cached. With scrap views, the view at position
            // 0 is measured, and the width of widthSpec and the child's height are cached. With no
            // items, the cached values (at first 0 by 0) are used.
            if (measuredHeight <= 0) {
                int count = getItemCount();
                if (count > 0) {
                    int size = recycler.getScrapList().size();
                    if (size <= 0) {
                        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                        int width = dm.widthPixels;
                        int height = 125;
                        setMeasuredDimension(width, height);
                        return;
                    } else {
                        View view = recycler.getViewForPosition(0);
                        if (view != null) {
                            measureChild(view, widthSpec, heightSpec);
                            measureChild(view, widthSpec, heightSpec);
                            measuredWidth = View.MeasureSpec.getSize(widthSpec);
                            measuredHeight = view.getMeasuredHeight();
                        }
                    }
                }
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * Runs on the query thread and carries one department id into loadDeptFromServer, along with
     * queryDept as the callback.
     */
    private class QueryTask implements Runnable {
        private String pid;

        public QueryTask(String pid) {
            this.pid = pid;
        }

        @Override
        public void run() {
            onm.loadDeptFromServer(MainService.getService(), pid, mBareID, queryDept);
        }

        /**
         * First stage of a query. For "-10000" while nothing is current, the root is adopted, the
         * bar is reset to it and its cached children are shown; if the root is still missing, the
         * refresh simply stops. For any other id the list is rebuilt only if it is still current.
         * Each case that shows a department then starts the employee query with queryEmployee.
         */
        private OrganNodeManager.IQueryCallback queryDept = new OrganNodeManager.IQueryCallback() {
            @Override
            public void onQuerySuccess(final String pid) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("-10000".equals(pid) && mCurrentDept == null) {
                            mCurrentDept = onm.getRoot();
                            if (mCurrentDept != null) {
                                mBarAdapter.clear();
                                mBarAdapter.add(mCurrentDept);
                                mBarAdapter.notifyDataSetChanged();
                                if (mBarAdapter.getItemCount() > 0) {
                                    rcyBar.scrollToPosition(mBarAdapter.getItemCount() - 1);
                                }
                                List<Node> nodes = onm.getDepts(mCurrentDept.getNodeID());
                                nodes.addAll(onm.getmEmployees(mCurrentDept.getNodeID()));
                                adapter.clear();
                                adapter.addAll(nodes);
                                adapter.notifyDataSetChanged();
                                onm.loadEmployeeFromServer(MainService.getService(), mCurrentDept.getNodeID(), queryEmployee);
                            } else {
                                mListView.stopRefresh();
                            }
                        } else {
                            if (mCurrentDept != null && mCurrentDept.getNodeID().equals(pid)) {
                                List<Node> nodes = onm.getDepts(pid);
                                nodes.addAll(onm.getmEmployees(pid));
                                adapter.clear();
                                adapter.addAll(nodes);
                                adapter.notifyDataSetChanged();
                                //再次查询组织人员
                                onm.loadEmployeeFromServer(MainService.getService(), pid, queryEmployee);
                            }
                        }
                    }
                });
            }

            // On failure for the root query while nothing is current, the refresh ends here. In
            // every other case the employee query is still made for the same id, so employees can
            // load even when departments did not.
            @Override
            public void onQueryFailure(final String pid, OrganNodeManager.QueryError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("-10000".equals(pid) && mCurrentDept == null) {
                            mListView.stopRefresh();
                        } else {
                            onm.loadEmployeeFromServer(MainService.getService(), pid, queryEmployee);
                        }
                    }
                });
            }
        };

        /**
         * Last stage of a query. Success and failure both rebuild the list from cache and stop the
         * refresh, but only while the queried id is still mCurrentDept; results for a department
         * left in the meantime are dropped.
         */
        private OrganNodeManager.IQueryCallback queryEmployee = new OrganNodeManager.IQueryCallback() {
            @Override
            public void onQuerySuccess(final String pid) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentDept != null && pid.equals(mCurrentDept.getNodeID())) {
                            List<Node> nodes = onm.getDepts(pid);
                            nodes.addAll(onm.getmEmployees(pid));
                            adapter.clear();
                            adapter.addAll(nodes);
                            adapter.notifyDataSetChanged();
                            mListView.stopRefresh();
                        }
                    }
                });
            }

            @Override
            public void onQueryFailure(final String pid, OrganNodeManager.QueryError error) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mCurrentDept != null && pid.equals(mCurrentDept.getNodeID())) {
                            List<Node> nodes = onm.getDepts(pid);
                            nodes.addAll(onm.getmEmployees(pid));
                            adapter.clear();
                            adapter.addAll(nodes);
                            adapter.notifyDataSetChanged();
                            mListView.stopRefresh();
                        }
                    }
                });
            }
        };
    }

    /**
     * Status and friend-request broadcasts only redraw existing rows. ACTION_ORGAN_REFRESH reloads
     * the list when key_dept_id is current. ACTION_ORGAN_EDIT_DEPT renames the matching bar entry
     * in place and reloads the list when the parent is current. ACTION_REFRESH_CURRENT_DEPT
     * reloads whatever department is current.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.ACTION_ORGAN_STATUS_REFRESH".equals(action)) {
                adapter.notifyDataSetChanged();
            } else if ("com.telvanex.main.ACTION_AGREE_ADD_FRIEND".equals(action)) {// 同意添加好友
                adapter.notifyDataSetChanged();
            } else if ("com.telvanex.main.ACTION_ORGAN_REFRESH".equals(action)) {
                String pid = intent.getStringExtra("key_dept_id");
                if (mCurrentDept != null && mCurrentDept.getNodeID().equals(pid)) {
                    List<Node> nodes = onm.getDepts(pid);
                    nodes.addAll(onm.getmEmployees(pid));
                    adapter.clear();
                    adapter.addAll(nodes);
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.telvanex.main.ACTION_ORGAN_EDIT_DEPT".equals(action)) {
                String id = intent.getStringExtra("key_dept_id");
                String pid = intent.getStringExtra("key_parent_dept_id");
                String name = intent.getStringExtra("key_dept_name");
                // The edited department may be absent from the bar, in which case only the parent
                // check below can update the screen.
                Node node = mBarAdapter.get(id);
                if (node != null) {
                    node.setNodeName(name);
                    mBarAdapter.notifyDataSetChanged();
                }
                if (mCurrentDept != null && mCurrentDept.getNodeID().equals(pid)) {
                    List<Node> nodes = onm.getDepts(pid);
                    nodes.addAll(onm.getmEmployees(pid));
                    adapter.clear();
                    adapter.addAll(nodes);
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.telvanex.main.ACTION_REFRESH_CURRENT_DEPT".equals(action)) {
                // No department has been chosen yet, so there is nothing to reload until the root
                // query sets one.
                if (mCurrentDept != null) {
                    List<Node> nodes = onm.getDepts(mCurrentDept.getNodeID());
                    nodes.addAll(onm.getmEmployees(mCurrentDept.getNodeID()));
                    adapter.clear();
                    adapter.addAll(nodes);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
}
