/*
 * Lists the rows of a datasource as a grid of griditem components, filled from a JSON array under
 * "data". genView reads the component's children and attributes. It builds either a ViewPager of
 * fixed-size GridLayout pages, for type "horizontal", or a HeaderGridView inside a
 * SwipyRefreshLayout. inject then supplies the presenter, and onActivityCreated asks it to load.
 * The presenter answers through onCached and onRespond, which either rebuild the pages or merge
 * rows into items and notify the adapter. Pulling down reloads from page 0, pulling up requests
 * the next page, and pageNo tracks which page to ask for next.
 */
package com.telvanex.framework.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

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
import com.telvanex.framework.mapp.IValueAdder;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.HeaderGridView;
import com.telvanex.framework.widget.WeBackTop;
import com.telvanex.framework.widget.swipy.SwipyRefreshLayout;
import com.telvanex.framework.widget.swipy.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeGrid extends WeComponent implements IValueAdder, GetDsMvpView, IValueGetter, IValueSetter, SwipyRefreshLayout.OnRefreshListener {

    @Inject GetDsPresenter presenter;
    private SwipyRefreshLayout refreshLayout;
    protected Component cmpGridItem;
    private Component[] headerComponents;
    private Datasource.Item dsItem;
    private String dsName;
    /**
     * True until the first non-empty response is merged; that merge clears items first, and reload
     * sets the flag again.
     */
    private boolean freshLoad = true;
    /**
     * Next page to request: -1 when the datasource has no paging params, 0 for the first page.
     */
    private int pageNo = -1;
    /**
     * Rows per page from the datasource params, or -1 without them; used to tell whether the
     * current page is full.
     */
    private int pageSize = -1;
    private boolean dsFlush = false;
    private String layoutType;
    private ViewPager pager;
    /**
     * Rows shown in the vertical grid; getValue returns this list itself, so callers see later
     * changes.
     */
    List<JSONObject> items = new ArrayList<JSONObject>();
    private int columnCount = 3;
    private int rowCount = 4;

    /**
     * Pages for the horizontal layout, rebuilt on each render and read by GridPagerAdapter.
     */
    private List<View> pageViews = new ArrayList<View>();
    /**
     * Inflated headers, kept so refreshHeaderViews can fill them with data later.
     */
    List<View> headerViews = new ArrayList<View>();

    WeBackTop backTop;

    private AdapterView.OnItemClickListener itemClickListener = new GridItemClickListener(this);
    private AdapterView.OnItemLongClickListener itemLongClickListener = new GridItemLongClickListener(this);
    private BaseAdapter adapter = new GridAdapter(this);

    @Override
    protected void inject(View view) {
        // Runs from onViewCreated, after genView and before onActivityCreated, so presenter is set
        // before loadData uses it; the hosting activity must be a BaseActivity.
        DaggerFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity) getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build()
                .inject(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
        try {
            // The back-top view is looked up in the parent fragment's view first, when there is
            // one, then in the activity. Any other failure leaves backTop null.
            View vps = getParentFragment() != null && getParentFragment().getView() != null
                    ? getParentFragment().getView().findViewById(Utils.generateId("backtop")) : null;
            if (vps == null) {
                vps = getActivity().findViewById(Utils.generateId("backtop"));
            }
            if (vps instanceof WeBackTop) {
                backTop = (WeBackTop) vps;
            }
        } catch (Exception ignore) {
        }
    }

    private void loadData() {
        String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
        presenter.load(dsItem, openId, mAppId, mFunId);
    }

    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        switch (direction) {
            case TOP:
                reload();
                break;
            case BOTTOM:
                //check empty to avoid crash
                if (!TextUtils.isEmpty(dsName) && dsItem != null) {
                    if (dsItem.getParams() != null) {
                        // pageNo was already advanced by the last merged response, so this
                        // requests the page after the ones shown.
                        dsItem.getParams().setPageNo(pageNo);
                    }
                    loadData();
                }
                break;
        }
    }

    private void addHeaderViews(HeaderGridView gridView) {
        if (headerComponents != null) {
            InflaterManager manager = InflaterManager.getInstance(getActivity());
            for (Component component : headerComponents) {
                // 设置共同funId
                component.setFunId(mComponent.getFunId());
                View vHeader = manager.inflate(getActivity(), component, mAppId, getChildFragmentManager());
                // Header views sit in an AbsListView, so they take its LayoutParams: full width,
                // with height wrapping the content.
                vHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                gridView.addHeaderView(vHeader);
                headerViews.add(vHeader);
            }
        }
    }

    @Override
    protected View genView(LayoutInflater inflater, ViewGroup container) {
        // The griditem child is the template inflated for each cell, and gridheader children
        // become header rows.
        cmpGridItem = mComponent.getChildCmp("griditem");
        headerComponents = mComponent.getChildCmps("gridheader");

        if (!TextUtils.isEmpty(mComponent.getBindId())) {
            BindManager.getInstance(getActivity()).bind(mComponent.getBindId(), new GridBinderListener(this));
        }

        layoutType = mComponent.getAttribute("type");
        dsName = mComponent.getSingleElementValue("dsname");
        dsItem = MappUtils.getDsItem(getActivity(), mAppId, mFunId, dsName);
        View view;

        // The container is forced to full width before either layout is built.
        container.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        if ("horizontal".equals(layoutType)) {
            //横向滑动展示
            int columns = Utils.tryParse(mComponent.getAttribute("columncount"), 0);
            // Only positive values replace the 3 by 4 defaults; a missing or unparsable attribute
            // gives 0 and keeps them.
            if (columns > 0) columnCount = columns;
            int rows = Utils.tryParse(mComponent.getAttribute("rowcount"), 0);
            if (rows > 0) rowCount = rows;

            pager = new ViewPager(getActivity());
            view = pager;
        } else {
            HeaderGridView gridView = new HeaderGridView(getActivity());
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Here a missing columncount gives 2 columns, unlike the horizontal default of 3.
            gridView.setNumColumns(Utils.tryParse(mComponent.getAttribute("columncount"), 2));
            addHeaderViews(gridView);
            gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setOnItemLongClickListener(itemLongClickListener);
            gridView.setOnScrollListener(new GlidePauseOnScrollListener(this, false, true, new GridScrollListener(this)));


            //判断是否有分页
            pageNo = dsItem != null && dsItem.getParams() != null ? 0 : -1;
            pageSize = dsItem != null && dsItem.getParams() != null ? dsItem.getParams().getPageSize() : -1;
            dsFlush = dsItem != null && dsItem.getDsFlush();

            refreshLayout = new SwipyRefreshLayout(getActivity());

            refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            refreshLayout.setEnabled(true);

            if (pageNo >= 0 && dsFlush) {
                //pagination true flush true
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
            } else if (pageNo >= 0) {
                //pagination true flush false
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTTOM);
            } else if (freshLoad == true) {
                //pagination false flush true
                refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
            } else {
                //pagination false flush false
                refreshLayout.setEnabled(false);
            }

            refreshLayout.setOnRefreshListener(this);
            refreshLayout.addView(gridView);
            view = refreshLayout;
        }
        return view;
    }

    private void renderHorizontal(JSONObject dsObj) {
        try {
            JSONArray array = dsObj.optJSONArray("data");
            if (array != null && array.length() > 0) {
                InflaterManager manager = InflaterManager.getInstance(getActivity());
                // Each page holds columnCount times rowCount cells. With 3 columns, 4 rows and 25
                // items, 25 / 12 is 2 with remainder 1, so 3 pages are built and the last holds
                // only item 24.
                int pageItemSize = columnCount * rowCount;
                int pageSize = array.length() / pageItemSize;

                if (array.length() % pageItemSize > 0) {
                    pageSize ++;
                }

                int itemWidth = pager.getWidth() / columnCount;
                // Old pages are dropped before rebuilding; a missing or empty array skips all of
                // this and keeps the current pages.
                pageViews.clear();
                for (int i = 0; i < pageSize; i ++) {
                    GridLayout gv = new GridLayout(getActivity());
                    gv.setColumnCount(columnCount);
                    gv.setRowCount(rowCount);

                    pageViews.add(gv);
                    for (int j = 0; j < pageItemSize; j ++) {
                        int index = i * pageItemSize + j;
                        if (index >= array.length()) break;
                        LinearLayout itemLayout = new LinearLayout(getActivity());
                        itemLayout.setOrientation(LinearLayout.HORIZONTAL);
                        itemLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                        // Each cell inflates the griditem component and is then bound to its
                        // JSON object.
                        itemLayout.addView(manager.inflate(getActivity(), cmpGridItem, mAppId, getChildFragmentManager()));

                        GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                        lp.width = itemWidth;
                        gv.addView(itemLayout, lp);
                        final JSONObject itemObj = array.optJSONObject(index);
                        MappUtils.setValue(itemLayout, itemObj);
                        // Clicks are wired only when the griditem component defines a click.
                        if (cmpGridItem != null && cmpGridItem.getClick() != null) {
                            itemLayout.setOnClickListener(new GridItemClickListener2(this, itemObj));
                        }
                    }
                }

                // A new adapter is set on each render, built over the rebuilt page list.
                pager.setAdapter(new GridPagerAdapter());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Merges a datasource response into items. fresh is true for cached data, which is added
     * without touching paging. It is false for a live response, which uses pageNo to decide
     * whether to replace or extend the list and then advances pageNo.
     */
    private void appendData(JSONObject dsObj, boolean fresh) {
        try {
            JSONArray array = dsObj.optJSONArray("data");
            if (array != null && array.length() > 0) {

                if (freshLoad) {
                    items.clear();
                    freshLoad = false;
                }

                if (!fresh) {
                    int oldCount = items.size();
                    // delCount is how many existing rows exceed the size of the new batch.
                    int delCount = oldCount - array.length();
                    // drop the tail of a full current page before the new data is appended
                    if (delCount > 0 && oldCount == (pageNo + 1) * pageSize) {
                        // Removes as many rows from the tail as the new batch holds. With pageSize
                        // 10, pageNo 1, 20 rows and 5 new ones, delCount is 15, indices 19 down to
                        // 15 go, and 15 rows remain before the 5 are added.
                        for (int i = oldCount - 1; i > delCount - 1; i--) {
                            items.remove(i);
                        }
                    } else if (pageNo == 0) {
                        items.clear();
                    } else if(pageNo == -1){
                        items.clear();
                    }
                    // Advanced only for live responses, so the next pull-up asks for the following
                    // page.
                    pageNo ++;
                }

                items.addAll(Utils.toList(array));
                adapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (refreshLayout != null) {
                // The spinner stops even when the response was empty or failed to parse.
                refreshLayout.setRefreshing(false);
            }
        }
        // GridUpdateTask is posted half a second later after every merge attempt, including empty
        // ones.
        new Handler().postDelayed(new GridUpdateTask(this), 500);
    }

    /**
     * Starts again from page 0 with freshLoad set, so the first response clears items. Nothing
     * happens without a dsname; without a datasource item the list is cleared but nothing is
     * loaded.
     */
    final void reload() {
        //check empty to avoid crash
        if (!TextUtils.isEmpty(dsName)) {
            pageNo = 0;
            items.clear();
            freshLoad = true;
            if (dsItem != null) {
                if (dsItem.getParams() != null) {
                    dsItem.getParams().setPageNo(pageNo);
                }
                loadData();
            }
        }
    }

    // fills the header views with the cached data of this app function
    static void refreshHeaderViews(WeGrid grid) {
        JSONObject data = MappManager.getInstance(grid.getActivity())
                .getData(MappUtils.unionId(grid.mAppId, grid.mFunId));
        // When MappManager holds nothing for the union of app id and function id, the headers keep
        // their current values.
        if (data != null) {
            for (View header : grid.headerViews) {
                MappUtils.setValue(header, data);
            }
        }
    }


    private final class GridPagerAdapter extends PagerAdapter {
        /**
         * Pages are left attached here; instantiateItem detaches a page from its old parent before
         * adding it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pageViews.get(position);
            // A view can have only one parent, so a page still held by a container is removed from
            // it first; adding it otherwise would throw IllegalStateException.
            if (page.getParent() != null) {
                ((ViewGroup)page.getParent()).removeView(page);
            }
            container.addView(page);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity is the match.
            return view == object;
        }
    }
    final class GridCell {
        ViewGroup container;
    }

    @Override
    public void onCached(JSONObject dsObj) {
        // In the horizontal layout, cached data is rendered like live data; in the grid it is
        // merged without advancing pages.
        if ("horizontal".equals(layoutType)) {
            renderHorizontal(dsObj);
        } else {
            appendData(dsObj, true);
        }
    }

    @Override
    public void onRespond(JSONObject dsObj) {
        if ("horizontal".equals(layoutType)) {
            renderHorizontal(dsObj);
        } else {
            appendData(dsObj, false);
        }
    }

    @Override
    public void addValue(Object o) {
        if (o instanceof JSONObject) {
            items.add((JSONObject) o);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Object getValue() {
        return items;
    }

    @Override
    public void setValue(Object o) {
        // A value that is not an ArrayList throws inside the try and the error is printed, after
        // items has already been cleared.
        try {
            items.clear();
            items.addAll((ArrayList<JSONObject>)o);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
}
