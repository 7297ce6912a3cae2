/*
 * Shows the organization's departments as a drill-down list with a horizontal breadcrumb bar, and
 * collects the departments the user checks. Departments come from OrganNodeManager, either already
 * in memory, loaded from the database, or fetched from the server. Server fetches run as a
 * QueryTask on a background HandlerThread, and their callback posts the results back to the UI
 * thread. mCurrentDept is the node whose children are listed and the last entry in the bar: a list
 * click moves down a level, and a bar click cuts the bar back. getValue turns the checked nodes
 * into a JSON array string.
 */
package com.telvanex.main.fragment.app;

import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.adapter.im.OrgBarAdapter;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.OrganNodeManager;
import com.telvanex.main.model.Node;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectDepartmentWidget extends WeWidget implements ContentListView.IXListViewListener, AdapterView.OnItemClickListener, IValueGetter {
    private ContentListView listView;
    /**
     * Bound to the looper of the thread started in onCreate, so posted QueryTasks run off the UI
     * thread. The looper is quit in onDestroy.
     */
    private Handler mQueryHandler;
    private String bareId;
    private OrganNodeManager onm;
    private DeptAdapter adapter;
    private RecyclerView rcyBar;
    private OrgBarAdapter mBarAdapter;
    /**
     * Null until a root node is known. While it is null, onRefresh queries with the id "-10000"
     * instead of a node id.
     */
    private Node mCurrentDept;
    /**
     * Found through the activity rather than this widget's view, and set to the ACTIVE state each
     * time a row is bound.
     */
    private WeText saveDept;
    /**
     * Set to "muti" in onCreate and not changed elsewhere here, so every check click takes the
     * MULTIPLE branch.
     */
    private String selectType;

    public enum Mode {
        SINGLE("single"), MULTIPLE("muti");
        private String mode;

        Mode(String mode) {
            this.mode = mode;
        }

        /**
         * Any value other than "single" or "muti" falls back to SINGLE. A null string makes the
         * switch throw a NullPointerException.
         */
        public static Mode parse(String mode) {
            Mode mode1;
            switch (mode) {
                case "single":
                    mode1 = SINGLE;
                    break;
                case "muti":
                    mode1 = MULTIPLE;
                    break;
                default:
                    mode1 = SINGLE;
            }
            return mode1;
        }

        public String toString() {
            return this.mode;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget_org;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectType = "muti";
        onm = OrganNodeManager.getInstance(getActivity());
        bareId = AppManager.getInstance(getActivity()).getBareAddress();
        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        HandlerThread ht = new HandlerThread("query_select_dept");
        ht.start();
        mQueryHandler = new Handler(ht.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the background thread, and QueryTasks still queued on it are
        // dropped.
        if (mQueryHandler != null) {
            mQueryHandler.getLooper().quit();
        }
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.initView(inflater, container, savedInstanceState);
        findView();
        adapter = new DeptAdapter(getActivity());
        listView.setAdapter(adapter);
        // Child components tagged "widgetcustom" are indexed by their "id" attribute. If two share
        // an id, the later one wins. "org_bar" supplies the look of the breadcrumb items.
        Component[] widgetCustoms = this.getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(mAppId);
            components.put(cmp.getAttribute("id"), cmp);
        }
        Component orgBar = components.get("org_bar");
        mBarAdapter = new OrgBarAdapter(getActivity(), orgBar);
        mBarAdapter.setViewHolderItemClick(new OrgBarAdapter.ViewHolderItemClick() {
            @Override
            public void onItemClick(OrgBarAdapter.ViewHolder viewHolder) {
                int postion = viewHolder.getAdapterPosition();
                // getAdapterPosition() is negative while the item has no settled position, so such
                // clicks are ignored.
                if (postion >= 0) {
                    SelectDepartmentWidget.this.selectBarDept(postion);
                }
            }
        });
        rcyBar.setAdapter(mBarAdapter);
        // Runs last, because initData fills both adapters and needs them attached.
        initData();
    }

    private void findView() {
        saveDept = (WeText) getActivity().findViewById(Utils.generateId("dept_save"));
        listView = (ContentListView) findViewById(R.id.org_list);
        rcyBar = (RecyclerView) findViewById(R.id.rcyBar);
        listView.setXListViewListener(this);
        // Pull-to-refresh calls onRefresh. Load-more is turned off, which is why onLoadMore is
        // empty.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setOnItemClickListener(this);
        // The custom manager gives the horizontal bar a usable height.
        final LinearLayoutManager layoutManager = new LinearManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcyBar.setLayoutManager(layoutManager);
    }

    /**
     * Falls back to the database only when the in-memory cache is empty. If there is still no data
     * or no root, listView.refresh() is called. Otherwise the root becomes current, starts the
     * bar, and its children fill the list.
     */
    private void initData() {
        if (onm.getDepts().size() > 0) {
        } else {
            onm.loadFromDB();
        }
        List<Node> depts = onm.getDepts();
        if (depts == null || depts.size() == 0 || onm.getRoot() == null) {
            listView.refresh();
        } else {
            Node root = onm.getRoot();
            mCurrentDept = root;
            mBarAdapter.add(root);
            adapter.clear();
            adapter.addAll(onm.getDepts(root.getNodeID()));
            adapter.notifyDataSetChanged();


        }
    }

    /**
     * Refreshes the children of the current department. With no department yet, it asks for the
     * top level using "-10000", which onQuerySuccess checks for.
     */
    @Override
    public void onRefresh() {
        if (mCurrentDept == null) {
            mQueryHandler.post(new QueryTask("-10000"));
        } else {
            mQueryHandler.post(new QueryTask(mCurrentDept.getNodeID()));
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header rows, so they are subtracted first. For example, with
        // one header a click at position 3 selects adapter item 2.
        int pos = position - listView.getHeaderViewsCount();
        if (pos >= 0) {
            Node dept = adapter.getItem(pos);
            List<Node> list = new ArrayList<Node>();
            list.addAll(onm.getDepts(dept.getNodeID()));
            // When the clicked node is a sibling of mCurrentDept, it replaces mCurrentDept in the
            // bar instead of being appended. This happens when the list was left unchanged after
            // going into a node with no children. The bar then keeps one entry per level.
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
            // With no local children, the bar and mCurrentDept have already moved to the clicked
            // node. Without a network connection the method toasts and returns, leaving the old
            // list and skipping setSelection. With a connection, refresh asks the server for the
            // children.
            if (list.isEmpty()) {
                if (!Utils.hasNetwork(getActivity())) {
                    MainService.toast(getString(R.string.txt_current_no_network));
                    return;
                } else {
                    listView.refresh();
                }
            } else {
                adapter.clear();
                adapter.addAll(list);
                adapter.notifyDataSetChanged();
            }
            listView.setSelection(0);
            if (mBarAdapter.getItemCount() > 0) {
                rcyBar.scrollToPosition(mBarAdapter.getItemCount() - 1);
            }
        }
    }

    /**
     * Clicking the department that is already current does nothing apart from stopping the refresh
     * indicator. Otherwise the bar is cut back to entries 0..position and that node's cached
     * children are listed. For example, with the bar [Root, A, B], a click at position 1 keeps
     * [Root, A] and lists A's children.
     */
    private void selectBarDept(int position) {
        listView.stopRefresh();
        Node node = mBarAdapter.getItem(position);
        if (mCurrentDept == null || !mCurrentDept.getNodeID().equals(node.getNodeID())) {
            mCurrentDept = node;
            List<Node> tempNodes = new ArrayList<Node>();
            // The entries are copied before clear(), so the slice is taken from a snapshot rather
            // than from the adapter's own list.
            tempNodes.addAll(mBarAdapter.getAll());
            mBarAdapter.clear();
            mBarAdapter.addAll(tempNodes.subList(0, position + 1));
            mBarAdapter.notifyDataSetChanged();
            if (mBarAdapter.getItemCount() > 0) {
                rcyBar.scrollToPosition(mBarAdapter.getItemCount() - 1);
            }
            adapter.clear();
            adapter.addAll(onm.getDepts(node.getNodeID()));
            adapter.notifyDataSetChanged();
            listView.setSelection(0);
        }
    }

    @Override
    public Object getValue() {
        String s = "";
        if (adapter == null) {
            s = "";
        } else {
            try {
                List<JSONObject> jsonList = new ArrayList<JSONObject>();
                List<Node> list = adapter.getCheckDeptList();
                for (int i = 0; i < list.size(); i++) {
                    Node checkitem = list.get(i);
                    JSONObject object = new JSONObject();
                    object.put("nodeID", checkitem.getNodeID());
                    object.put("nodeName", checkitem.getNodeName());
                    object.put("pid", checkitem.getPid());
                    jsonList.add(object);
                }
                s = jsonList.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Holds the rows of the current level. checkDeptList lives outside the row data, so checks
     * survive moving between levels. Only the check-bar click handler changes it.
     */
    private class DeptAdapter extends BaseAdapter<Node> {
        private List<Node> checkDeptList = new ArrayList<Node>();

        public DeptAdapter(Context context) {
            super(context);
        }

        @Override
        protected void convert(int itemViewType, ViewHolderHelper helper, final Node item, ViewGroup parent) {
            TextView name = (TextView) helper.getView(Utils.generateId("org_name"));
            View checked = helper.getView(Utils.generateId("checked_dept"));
            View checkBar = helper.getView(Utils.generateId("checked_bar"));
            View icon = helper.getView(Utils.generateId("org_icon"));
            name.setText(item.getNodeName());
            // Checked rows get the ACTIVE style on the icon, name and tick; all other rows get
            // NORMAL, so recycled row views never keep a stale state.
            if (checkDeptList != null && checkDeptList.contains(item)) {
                InflaterManager.getInstance(mContext).setCssClass(icon, Component.State.ACTIVE);
                InflaterManager.getInstance(mContext).setCssClass(name, Component.State.ACTIVE);
                InflaterManager.getInstance(mContext).setCssClass(checked, Component.State.ACTIVE);
            } else {
                InflaterManager.getInstance(mContext).setCssClass(icon, Component.State.NORMAL);
                InflaterManager.getInstance(mContext).setCssClass(name, Component.State.NORMAL);
                InflaterManager.getInstance(mContext).setCssClass(checked, Component.State.NORMAL);
            }
            InflaterManager.getInstance(SelectDepartmentWidget.this.getActivity()).setCssClass(saveDept, Component.State.ACTIVE);
            // The node is stored as the view tag, so the shared click handler knows which row was
            // tapped.
            checked.setTag(item);
            checkBar.setTag(item);
            if (checkBar != null) {
                checkBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Node dept = (Node) v.getTag();
                        List<Node> list = new ArrayList<Node>();
                        list.addAll(onm.getDepts(dept.getNodeID()));
                        // SINGLE replaces the selection with this node. MULTIPLE toggles the node
                        // and its direct children that onm has loaded. For example, if A has
                        // children A1 and A2, the first click adds A, A1 and A2, skipping any
                        // already checked, and the second click removes all three. Grandchildren
                        // are not touched.
                        switch (Mode.parse(selectType)) {
                            case SINGLE:
                                checkDeptList.clear();
                                checkDeptList.add(dept);
                                break;
                            case MULTIPLE:
                                if (checkDeptList.contains(dept)) {
                                    checkDeptList.remove(dept);
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            Node cnode = list.get(i);
                                            if (cnode != null) {
                                                checkDeptList.remove(cnode);
                                            }
                                        }
                                    }
                                } else {
                                    checkDeptList.add(dept);
                                    if (list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            Node cnode = list.get(i);
                                            if (cnode != null && !checkDeptList.contains(cnode)) {
                                                checkDeptList.add(cnode);
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        // Rebinds the rows so their styles match the changed selection.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
            LinearLayout llBody = new LinearLayout(getActivity());
            int width = LinearLayout.LayoutParams.MATCH_PARENT;
            int height = LinearLayout.LayoutParams.WRAP_CONTENT;
            llBody.setLayoutParams(new AbsListView.LayoutParams(width, height));
            Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
            Map<String, Component> components = new HashMap<String, Component>();
            for (Component cmp : widgetCustoms) {
                cmp.setAppId(mAppId);
                components.put(cmp.getAttribute("id"), cmp);
            }
            InflaterManager.getInstance(getActivity()).inflate(getActivity(), components.get("org_item"), mAppId, llBody, null);
            // Child views are kept from taking focus so that a tap on the row still reaches the
            // list's onItemClick.
            llBody.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            return llBody;
        }

        public List<Node> getCheckDeptList() {
            return this.checkDeptList;
        }
    }

    /**
     * Runs on mQueryHandler's thread and asks the server for the children of pid. The callback
     * moves any view changes back onto the UI thread.
     */
    private class QueryTask implements Runnable {
        private String pid;

        public QueryTask(String pid) {
            this.pid = pid;
        }

        @Override
        public void run() {
            onm.loadDeptFromServer(MainService.getService(), pid, bareId, queryDept);
        }

        private OrganNodeManager.IQueryCallback queryDept = new OrganNodeManager.IQueryCallback() {
            @Override
            public void onQuerySuccess(final String pid) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // First load: with the "-10000" query and no current department, the root
                        // becomes current, the bar is reset to the root alone, and the root's
                        // children are listed.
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
                                adapter.clear();
                                adapter.addAll(nodes);
                                adapter.notifyDataSetChanged();
                            }
                        } else if (mCurrentDept != null && mCurrentDept.getNodeID().equals(pid)) {
                            List<Node> nodes = onm.getDepts(pid);
                            if (nodes.size() != 0) {
                                adapter.clear();
                                adapter.addAll(nodes);
                                adapter.notifyDataSetChanged();
                            } else {
                                mBarAdapter.remove(mCurrentDept);
                                mBarAdapter.notifyDataSetChanged();
                            }
                        }
                        // Runs whatever the branch, so the pull indicator always stops once a
                        // reply arrives.
                        listView.stopRefresh();
                    }
                });
            }

            @Override
            public void onQueryFailure(final String pid, OrganNodeManager.QueryError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure only stops the indicator and leaves the list and bar
                        // unchanged.
                        listView.stopRefresh();
                    }
                });
            }
        };
    }

    /**
     * Measures the horizontal bar by the height of its first item. The size is kept after the
     * first real measurement.
     */
    private class LinearManager extends LinearLayoutManager {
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
            // Once a height has been measured, or while there are no items, the stored size is
            // reused. Before any measurement that stored size is 0×0.
            if (measuredHeight > 0 || getItemCount() <= 0) {
                setMeasuredDimension(measuredWidth, measuredHeight);
                return;
            }
            // Nothing measured yet: fall back to the screen width and a fixed height
            if (recycler.getScrapList().size() <= 0) {
                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
                int width = dm.widthPixels;
                int height = 125;
                setMeasuredDimension(width, height);
                return;
            }

            // The first item stands in for all bar items, whose height becomes the bar height. The
            // width is the size from widthSpec.
            View view = recycler.getViewForPosition(0);
            if (view != null) {
                measureChild(view, widthSpec, heightSpec);
                measureChild(view, widthSpec, heightSpec);
                measuredWidth = View.MeasureSpec.getSize(widthSpec);
                measuredHeight = view.getMeasuredHeight();
            }
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

}
