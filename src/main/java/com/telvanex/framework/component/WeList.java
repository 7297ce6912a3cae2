/*
 * Shows the rows of a data source as a scrolling list, with optional inflated header and footer
 * rows, and pages through that source on pull-to-refresh and load-more. genView builds the
 * ContentListView, reads the data-source item and chooses which pull gestures are enabled.
 * onActivityCreated, onLoadMore and resetAndLoad each write pageNo into the item's params and then
 * call loadData. onCached and onRespond both route into onDataRequested, which merges the rows
 * into mData for the adapter. pageNo, pageSize and firstPage are state shared across all of these
 * steps, and inject must set dsPresenter before any load runs.
 */
package com.telvanex.framework.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.glide.GlidePauseOnScrollListener;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.component.DaggerFragmentComponent;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.manager.BindManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.exp.CaseItem;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeBackTop;
import com.telvanex.framework.widget.contentlistview.ContentListView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeList extends WeComponent implements GetDsMvpView, ContentListView.IXListViewListener {

    /**
     * list adapter
     */
    protected  final BaseAdapter mAdapter = new ListAdapter2(this);

    /**
     * listitem component to expand into listitem view
     */
    protected Component cmpListItem;
    /**
     * Filled in genView from the listheader and listfooter children. Either may be null, and
     * addHeaderViews and addFooterViews then add no rows.
     */
    protected Component [] cmpListHeader;
    protected Component [] cmpListFooter;

    /**
     * Package-visible so WeList_MembersInjector can assign it. It stays null until inject runs,
     * and loadData dereferences it.
     */
    @Inject
    GetDsPresenter dsPresenter;

    /**
     * list data
     */
    protected final List<JSONObject> mData = new ArrayList<>();

    /**
     * Created in genView and null before that, which is why the finally block in onDataRequested
     * checks it.
     */
    private ContentListView listView;
    /**
     * 数据源名称
     */
    private String dsName;
    /**
     * 数据源
     */
    private Datasource.Item dsItem;
    WeBackTop backTop;
    /**
     * 列表下拉视图是否拥有刷新权限
     */
    private boolean dsFlush = false;
    /**
     * 第一页标志
     */
    private boolean firstPage = true;
    /**
     * 数据源分页设置
     */
    private int pageNo = -1;
    /**
     * Together with pageNo: a pageNo of -1 means the source is unpaged; otherwise pageNo is the
     * next page to request and rises by one per network response with rows. pageSize is -1 when
     * the item has no params.
     */
    private int pageSize = -1;

    /**
     * header views and footer views
     */
    List<View> headerViews = new ArrayList<>();
    /**
     * Kept so bindHeaderFooterData can push the function's data into every inflated header and
     * footer.
     */
    List<View> footerViews = new ArrayList<>();

    private AdapterView.OnItemClickListener itemClickListener = new ListItemClickListener(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new ListItemLongClickListener(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Nothing loads when dsname is empty or no data-source item matched it, and backTop is
        // then not looked up either.
        if (!TextUtils.isEmpty(dsName)) {
            if (dsItem != null) {
                if(dsItem.getParams()!=null){
                    // Writes the start page chosen in genView, 0 for a paged source or -1
                    // otherwise, before the request is made.
                    dsItem.getParams().setPageNo(pageNo);
                }
                loadData();
                try {
                    // backTop is looked up in the parent fragment's view first, if there is one,
                    // then in the activity. Any exception is swallowed and leaves backTop null.
                    View v = (getParentFragment() != null && getParentFragment().getView() != null) ? getParentFragment().getView().findViewById(Utils.generateId("backtop")) : null;
                    if (v == null) {
                        v = getActivity().findViewById(Utils.generateId("backtop"));
                    }
                    if (v instanceof WeBackTop) {
                        backTop = (WeBackTop) v;
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * 加载dspresenter中数据
     */
    private void loadData() {
        // The stored OPENID constant is sent to the presenter together with the item and the app
        // and function ids.
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        dsPresenter.load(dsItem,openId,mAppId,mFunId);
    }

    /**
     * 将当前功能的数据设置到列表头部和尾部视图
     */
    static void bindHeaderFooterData(WeList list) {
        // Data is keyed by the app id and function id joined through MappUtils.unionId. When
        // nothing is stored, the header and footer views keep what they already show.
        JSONObject data = MappManager.getInstance(list.getActivity())
                .getData(MappUtils.unionId(list.mAppId, list.mFunId));
        if (data != null) {
            for (View v : list.headerViews) {
                MappUtils.setValue(v, data);
            }
            for (View v : list.footerViews) {
                MappUtils.setValue(v, data);
            }
        }
    }

    @Override
    protected void inject(View rootView) {
        // Chains the app component, the hosting activity's component and this fragment's modules,
        // then sets dsPresenter. The cast throws ClassCastException if the activity is not a
        // BaseActivity.
        DaggerFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent((((BaseActivity) getActivity()).getComponent()))
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }


    @Override
    protected View genView(LayoutInflater inflater, ViewGroup container) {
        // listitem is a single child, while listheader and listfooter may each hold several.
        cmpListItem = mComponent.getChildCmp("listitem");
        cmpListHeader = mComponent.getChildCmps("listheader");
        cmpListFooter = mComponent.getChildCmps("listfooter");

        String bindId = mComponent.getBindId();
        if(!TextUtils.isEmpty(bindId)){
            // A ListBinderListener is registered with BindManager only when the component has a
            // bind id.
            BindManager.getInstance(getActivity()).bind(bindId, new ListBinderListener(this));
        }

        // Forces the host container to full width. The container must already have layout params,
        // or this throws.
        container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        listView = new ContentListView(getActivity());

        listView.setEnabled(true);
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        String dividerColor = mComponent.getAttribute("divider_color");
        if (!TextUtils.isEmpty(dividerColor)) {
            Drawable divider = new ColorDrawable(Utils.parseColor(dividerColor));
            listView.setDivider(divider);
        }
        String dividerHeight = mComponent.getAttribute("divider_height");
        if (!TextUtils.isEmpty(dividerHeight)) {
            // The text is passed through Utils.tryParse with a fallback of 0, then through
            // Utils.scaleByDensity.
            int height = Utils.scaleByDensity(getActivity(), Utils.tryParse(dividerHeight, 0));
            listView.setDividerHeight(height);
        } else {
            // Without divider_height the list shows no divider line, even when divider_color is
            // set.
            listView.setDividerHeight(0);
        }
        Drawable selector = new ColorDrawable(Color.TRANSPARENT);
        // A transparent selector hides the platform highlight on pressed rows.
        listView.setSelector(selector);

        // Headers and footers are added before setAdapter, because ListView on older Android
        // releases throws when one is added after an adapter is set.
        addHeaderViews(listView);
        addFooterViews(listView);

        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        listView.setOnScrollListener(new GlidePauseOnScrollListener(this, false, true, new ListScrollListener(this)));

        dsName = mComponent.getSingleElementValue("dsname");
        dsItem = MappUtils.getDsItem(getActivity(), mAppId, mFunId,dsName);
        // The list is paged only when the item has params whose page number is not -1; a page
        // number of -1, or missing params, gives -1. For example, a params page of 3 still starts
        // at 0, so a fresh list always begins with the first page.
        pageNo = (dsItem!=null&&dsItem.getParams()!=null)?(dsItem.getParams().getPageNo() == -1)?-1:0:-1;
        pageSize = (dsItem!=null&&dsItem.getParams()!=null)?dsItem.getParams().getPageSize():-1;
        // dsFlush is false when no data-source item was found.
        dsFlush = dsItem != null ? dsItem.getDsFlush() : false;
        // A paged source with dsflush allows both refresh and load-more, and a paged source alone
        // allows only load-more. An unpaged source allows only refresh while firstPage is true;
        // otherwise the list is disabled.
        if (pageNo >= 0 && dsFlush) {
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(true);
        } else if (pageNo >= 0) {
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(true);
        } else if (firstPage) {
            listView.setPullRefreshEnable(true);
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullRefreshEnable(false);
            listView.setPullLoadEnable(false);
            listView.setEnabled(false);
        }
        // Pull gestures call back onRefresh and onLoadMore on this fragment.
        listView.setXListViewListener(this);
        return listView;
    }


    private void addFooterViews(ListView listView) {
        // Each footer takes the list's function id before inflating, is then bound through
        // BindManager, and is recorded in footerViews.
        if (cmpListFooter != null) {
            InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
            for (Component component : cmpListFooter) {
                component.setFunId(mComponent.getFunId());
                View v = inflaterManager.inflate(getActivity(), component, mAppId,getChildFragmentManager());
                // List rows need AbsListView.LayoutParams: full width, with height fitted to the
                // content.
                v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                BindManager.getInstance(getActivity()).bind(v);
                listView.addFooterView(v);
                footerViews.add(v);
            }
        }
    }
    private void addHeaderViews(ListView listView) {
        if (cmpListHeader != null) {
            InflaterManager inflaterManager = InflaterManager.getInstance(getActivity());
            for (Component component : cmpListHeader) {
                // A header with a case block has its children replaced by the chosen case branch
                // before inflating; other headers inflate as they are.
                if(component.getCase() != null) {
                    int caseItemIndex = MappUtils.getCaseItemType(getActivity(), component, mComponent,null);
                    Component [] caseItemComps = null;
                    List<CaseItem> caseItems = component.getCase().getCaseItems();
                    // getCaseItemType returns a branch index. With three case items, index 1 picks
                    // the second branch. An index of 3 or more falls back to the default branch,
                    // or to one empty Component when there is no default.
                    if (caseItemIndex < caseItems.size()) {
                        caseItemComps = caseItems.get(caseItemIndex).getChildCmps();
                    } else {
                        if(component.getCase().getDefault()!=null){
                            caseItemComps = component.getCase().getDefault().getChildCmps();
                        }else{
                            caseItemComps = new Component[] {new Component()};
                        }
                    }
                    // The header's old child nodes are dropped so that only the chosen branch is
                    // inflated.
                    component.removeAllChildNodes();
                    for(Component cp : caseItemComps){
                        component.addChild(cp);
                    }
                    View v = inflaterManager.inflate(getActivity(), component, mAppId,getChildFragmentManager());
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    BindManager.getInstance(getActivity()).bind(v);
                    listView.addHeaderView(v);
                    headerViews.add(v);
                } else {
                    component.setFunId(mComponent.getFunId());
                    View v = inflaterManager.inflate(getActivity(), component, mAppId,getChildFragmentManager());
                    v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    BindManager.getInstance(getActivity()).bind(v);
                    listView.addHeaderView(v);
                    headerViews.add(v);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {
        // Requests the page held in pageNo, which onDataRequested raised after the last network
        // response.
        if (!TextUtils.isEmpty(dsName)) {
            if (dsItem != null) {
                if(dsItem.getParams()!=null){
                    dsItem.getParams().setPageNo(pageNo);
                }
                loadData();
            }
        }
    }

    @Override
    public void onRefresh() {
        resetAndLoad();
    }

    /**
     * 清空列表并重新加载
     */
    final void resetAndLoad(){
        if (!TextUtils.isEmpty(dsName)){
            // A refresh restarts from page 0 and clears the rows, so an empty list shows at once.
            // It also sets firstPage, so the next result with rows replaces the rows instead of
            // appending to them.
            pageNo = 0;
            mData.clear();
            mAdapter.notifyDataSetChanged();
            firstPage = true;
            if (dsItem != null) {
                if(dsItem.getParams()!=null){
                    dsItem.getParams().setPageNo(pageNo);
                }
                loadData();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes listView's BindManager binding before the fragment is torn down.
        BindManager.getInstance(getActivity()).unbind(listView);
        super.onDestroy();
    }

    @Override
    public void onCached(JSONObject data) {
        // Cached rows are shown but do not advance pageNo, so the network response for the same
        // page can replace them.
        onDataRequested(data,true);
    }

    @Override
    public void onRespond(JSONObject data) {
        onDataRequested(data,false);
    }

    /**
     * 处理数据请求完成时数据操作
     * @param data
     */
    protected void onDataRequested(JSONObject data,boolean cache){
        // Any exception, such as one from a null data, is printed, and the finally block still
        // stops the refresh and load-more indicators.
        try {
            JSONArray array = data.optJSONArray("data");
            if (array != null && array.length() > 0) {
                // On the first result with rows, whether cached or not, any rows left from before
                // are dropped, for example those still present after resetAndLoad.
                if (firstPage) {
                    mData.clear();
                    firstPage = false;
                }
                if (!cache) {
                    int dataSize = mData.size();
                    // Trims a copy of the current page that is already in mData. With pageSize 10,
                    // pageNo 1, 20 rows and 10 new ones, limit is 10 and threshold is 20, so rows
                    // 19 down to 10 are removed before the new 10 are appended. Otherwise, page 0
                    // and unpaged responses replace all rows.
                    int limit = dataSize - array.length();
                    int threshold = (pageNo + 1) * pageSize;
                    if (limit > 0 && dataSize == threshold) {
                        dataSize--;
                        while (dataSize > limit - 1) {
                            mData.remove(dataSize--);
                        }
                    } else if(pageNo == 0){
                        mData.clear();
                    } else if(pageNo == -1){
                        mData.clear();
                    }
                    // pageNo advances only here, on a network response that has rows.
                    pageNo++;
                }
                // The new rows are appended after any trimming or clearing.
                mData.addAll(Utils.toList(array));
                mAdapter.notifyDataSetChanged();

                // 重置加载更多的按钮
                if (pageSize >= 0) {
                    // Load-more stays enabled only while the latest page fills pageSize. It
                    // is skipped when pageSize is -1.
                    if (array.length() < pageSize) {
                        listView.setPullLoadEnable(false);
                    } else {
                        listView.setPullLoadEnable(true);
                    }
                }

            } else {
                // An empty or missing data array turns load-more off. On a first network response
                // it also clears the rows; a cached result leaves them as they are.
                if (firstPage && !cache) {
                    mData.clear();
                    firstPage = false;
                }
                mAdapter.notifyDataSetChanged();
                listView.setPullLoadEnable(false);
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }finally {
            if(listView != null){
                listView.stopRefresh();
                listView.stopLoadMore();
            }
        }
        // A ListUpdateTask runs half a second after each result. new Handler() uses the calling
        // thread's Looper, so this must be called on a thread that has one.
        new Handler().postDelayed(new ListUpdateTask(this),500);
    }

    /**
     * No-op hooks that subclasses may override to style a row.
     */
    protected void activeItemCss(View item, int position){

    }

    protected void resetItemCss(View item){

    }

    final class GroupHolder {
        ViewGroup container;
    }
}
