/*
 * Shows a horizontally swiping carousel of slides, with optional page-indicator dots and an
 * optional auto-advance timer. Static slides are inflated from the component's own children in
 * genView. Slides of type "dynamic" are built from a data source once onActivityCreated starts the
 * load, one slide per item of the response's "data" array, arriving through onCached and
 * onRespond. Both paths fill the shared slideViews list and pad it by re-inflating until it holds
 * at least three views, then hand it to SlidePagerAdapter. The pageCount field keeps the unpadded
 * count, and that count sizes the dots.
 */
package com.telvanex.framework.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.injector.component.DaggerFragmentComponent;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.FragmentModule;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.exp.CaseItem;
import com.telvanex.framework.mapp.exp.DefaultItem;
import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.framework.mvp.view.GetDsMvpView;
import com.telvanex.framework.widget.WeCountDownTimer;
import com.telvanex.framework.widget.WeSlidePages;
import com.telvanex.framework.widget.loopager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class WeSlides extends WeComponent implements GetDsMvpView {

    private static final String TAG = WeSlides.class.getSimpleName();
    private FrameLayout rootLayout;
    /**
     * Views served by the pager adapter; it may hold repeated copies of the slides, so its size
     * can exceed pageCount.
     */
    private List<View> slideViews = new ArrayList<View>();
    LoopViewPager viewPager;
    WeSlidePages slidePages;

    private Component slidePagesComponent;
    /**
     * Number of distinct slides from the last inflation pass, used to size the dots; the adapter
     * count may be larger after padding.
     */
    private int pageCount;
    /**
     * slideType picks the path: only "dynamic" defers slide creation to the data callbacks.
     * timerDuration is the raw "timer" attribute and is parsed only in renderData.
     */
    private String slideType, timerDuration;   //如果是动态生成的系列，需要绑定数据集，如果有数据集，则每一个slide里面需要包含datasource
    private String dsName;
    private Datasource.Item dsItem;

    private ViewPager.OnPageChangeListener pageChangeListener = new SlidesPageChangeListener(this);

    /**
     * Replaced on every renderData, and cancelled before each replacement and in onDestroyView, so
     * at most one timer from this fragment runs.
     */
    WeCountDownTimer countDownTimer;
    @Inject
    GetDsPresenter presenter;

    /**
     * Inflates the whole component into a throwaway layout, keeps every child except WeSlidePages
     * (the dots are inflated separately in genView) and appends them to slideViews. While fewer
     * than three views are collected it calls itself to append another full copy: one slide gives
     * passes of 1, 2, then 3 views, and two slides give 2 then 4. With no slides the pager gets no
     * adapter, and any exception is printed and swallowed.
     */
    private void inflateSlides () {
        try {
            LinearLayout tempLayout = new LinearLayout(getActivity());
            InflaterManager.getInstance(getActivity()).inflate(getActivity(), mComponent, mAppId, tempLayout, getChildFragmentManager());
            // Walks backwards so that removing a child does not shift the indexes still to be
            // visited.
            for (int i = tempLayout.getChildCount() - 1; i >= 0; i--) {
                if (tempLayout.getChildAt(i) instanceof WeSlidePages) {
                    tempLayout.removeViewAt(i);
                }
            }
            pageCount = tempLayout.getChildCount();
            if (pageCount != 0) {
                for (int i = 0; i < pageCount; i++) {
                    View slide = tempLayout.getChildAt(i);
                    slideViews.add(slide);
                    if(slide instanceof Mapp.IDefine) {
                        Component component = ((Mapp.IDefine)slide).getComponent();
                        // Only slides whose component defines a click get a listener, and the
                        // listener receives that component.
                        if(component.getClick() != null) {
                            slide.setOnClickListener(new SlidesClickListener(this, component));
                        }
                    }
                }
                // Detaches the slides from the temporary layout so the adapter can add them to the
                // pager later.
                tempLayout.removeAllViews();
                if (slideViews.size() < 3) {
                    inflateSlides();
                } else {
                    viewPager.setAdapter(new SlidePagerAdapter());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View genView(LayoutInflater inflater, ViewGroup container) {

        LogHelper.i(TAG, "genView Component is:" + mComponent.getCmpName());

        slideType = mComponent.getAttribute("type");
        timerDuration = mComponent.getAttribute("timer");
        // A null result means no indicator dots are shown.
        slidePagesComponent = mComponent.getChildCmp("slidepages");

        rootLayout = new FrameLayout(getActivity());
        viewPager = new LoopViewPager(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(viewPager, params);
        if (slidePagesComponent != null) {
            //前面要加入一个父component，要不在findById的时候会从父component开始查找
            Component pages = new Component();
            pages.addChild(slidePagesComponent);
            InflaterManager.getInstance(getActivity()).inflate(getActivity(), pages, mAppId, rootLayout, getChildFragmentManager());
            int childCount = rootLayout.getChildCount();
            // Takes the first WeSlidePages child; the pager, added first, is skipped by the type
            // check.
            for (int i = 0; i < childCount; i++) {
                View childAt = rootLayout.getChildAt(i);
                if (childAt instanceof WeSlidePages) {
                    slidePages = (WeSlidePages) childAt;
                    break;
                }
            }
        }

        dsName = mComponent.getSingleElementValue("dsname");
        // Resolved for static slides too, but only used by the dynamic load in onActivityCreated.
        dsItem = MappUtils.getDsItem(getActivity(), mAppId, mFunId, dsName);

        // Static slides are built now; slidePages.init must follow inflateSlides because it reads
        // the pageCount that inflateSlides sets.
        if (!"dynamic".equals(slideType)) {
            inflateSlides();
            viewPager.setOnPageChangeListener(pageChangeListener);
            if(slidePages != null) {
                slidePages.removeAllViews();
                slidePages.init(pageCount, mAppId, getChildFragmentManager());
                slidePages.changeDot(0);
            }
        }

        return rootLayout;
    }

    @Override
    protected void inject(View rootView) {
        // Requires the hosting activity to be a BaseActivity; the built component fills the
        // @Inject presenter field.
        DaggerFragmentComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityComponent(((BaseActivity)getActivity()).getComponent())
                .fragmentModule(new FragmentModule(this))
                .dsModule(new DsModule())
                .build().inject(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The OPENID constant is passed with the data source item, and the data for the slides
        // comes back through onCached and onRespond.
        if ("dynamic".equals(slideType)) {
            String openId = ConstManager.getInstance(getActivity()).getConst("OPENID");
            presenter.load(dsItem, openId, mAppId, mFunId);
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the timer so its callbacks do not run after the view hierarchy is torn down.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onCached(JSONObject obj) {
        // Cached and fresh responses render the same way; renderData clears slideViews first, so a
        // response that follows the cache replaces the slides rather than adding to them.
        renderData(obj);
    }

    @Override
    public void onRespond(JSONObject obj) {
        renderData(obj);
    }

    /**
     * Rebuilds the slides from the response, resets the dots to the new pageCount, and restarts
     * the timer.
     */
    private void renderData(JSONObject obj) {
        slideViews.clear();
        inflateDataItems(obj);
        if(slidePages != null) {
            slidePages.removeAllViews();
            slidePages.init(pageCount, mAppId, getChildFragmentManager());
            slidePages.changeDot(0);
        }
        viewPager.setOnPageChangeListener(pageChangeListener);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // No timer starts when the attribute is missing or empty, or when the data gave no slides
        // and the pager has no adapter. The attribute must parse as a long; otherwise Long.valueOf
        // throws out of this method.
        if (timerDuration != null && !TextUtils.isEmpty(timerDuration) && viewPager.getAdapter() != null) {
            long duration = Long.valueOf(timerDuration);
            // Uses the adapter's padded count, not the pageCount field it shadows: two data items
            // give 4 here but 2 dots.
            final int pageCount = viewPager.getAdapter().getCount();
            // The attribute is multiplied by 1000, so "5" becomes 5000, with a fixed second
            // argument of 1000.
            countDownTimer = new WeCountDownTimer(1000 * duration, 1000);
            countDownTimer.setOnCountDownTimer(new SlidesCountDownListener(this, pageCount));
            countDownTimer.start();
        }
    }

    /**
     * Builds one slide per element of the "data" array. When the slideitem child has a case block,
     * each element selects a case branch and the component tree is rewritten before inflating, so
     * each slide gets the branch that matches its own item. The first inflated child becomes the
     * slide, is filled with the item's values, and gets a click listener carrying that item.
     * Padding to three views works as in inflateSlides, and an empty array creates no adapter.
     */
    private void inflateDataItems(JSONObject obj) {
        try {
            final InflaterManager im = InflaterManager.getInstance(getActivity());
            List<JSONObject> list = Utils.toList(obj.optJSONArray("data"));
            pageCount = list.size();
            if (pageCount != 0) {
                for (int i = 0; i < pageCount; i++) {
                    LinearLayout tempLayout = new LinearLayout(getActivity());
                    // Same object as mComponent, so the child rewrites below change the component
                    // itself and persist across items and later responses.
                    Component componentOrigin = mComponent;
                    Component slideItem = mComponent.getChildCmp("slideitem");
                    Component slidePages = mComponent.getChildCmp("slidepages");
                    if(slideItem != null && slideItem.getCase() != null) {
                        List<CaseItem> caseItems = slideItem.getCase().getCaseItems();
                        DefaultItem defaultItem = slideItem.getCase().getDefault();
                        JSONObject object = list.get(i);
                        int index = MappUtils.getCaseItemType(getActivity(), slideItem, componentOrigin, object);
                        slideItem.removeAllChildNodes();
                        Component[] childCmps = null;
                        // An index past the case list falls back to the default branch, then to a
                        // single empty Component when there is no default.
                        if(index < caseItems.size()) {
                            childCmps = caseItems.get(index).getChildCmps();
                        } else if(defaultItem != null) {
                            childCmps = defaultItem.getChildCmps();
                        } else {
                            childCmps = new Component[]{new Component()};
                        }
                        for(Component component: childCmps) {
                            slideItem.addChild(component);
                        }

                        // Leaves mComponent with only slideitem and slidepages as children, so the
                        // inflation below produces the slide first.
                        componentOrigin.removeAllChildNodes();
                        componentOrigin.addChild(slideItem);
                        componentOrigin.addChild(slidePages);

                    }
                    im.inflate(getActivity(), componentOrigin, mAppId, tempLayout, getChildFragmentManager());
                    // Only the first inflated child is kept as the slide.
                    View slideView = tempLayout.getChildAt(0);
                    slideViews.add(slideView);
                    tempLayout.removeAllViews();
                    JSONObject object = list.get(i);
                    MappUtils.setValue(slideView, object);
                    if(slideView instanceof Mapp.IDefine) {
                        Component component = ((Mapp.IDefine)slideView).getComponent();
                        if(component.getClick() != null) {
                            slideView.setOnClickListener(new SlidesItemClickListener(this, component, object));
                        }
                    }
                }
                if (slideViews.size() < 3) {
                    inflateDataItems(obj);
                } else {
                    viewPager.setAdapter(new SlidePagerAdapter());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serves the prebuilt views in slideViews by position; no views are created here.
     */
    private final class SlidePagerAdapter extends PagerAdapter {

        @Override
        public final int getCount() {
            return slideViews.size();
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Leaves the view in place; instantiateItem detaches it from any parent before adding it
         * again.
         */
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = slideViews.get(position);
            // A View can have only one parent, and addView throws if it already has one, so a view
            // still attached from an earlier position is detached first.
            if(view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

}
