/*
 * Horizontal pager of function pages with a row of dots along the bottom edge. Each child
 * component names a function through its "src" value, and SlidePagerAdapter builds a WeTemplate
 * for it. Before that, it stores the function's parameters in MappManager, merged from the child's
 * own params and this page's. A child with no src, an unknown function or no template yields an
 * empty Fragment, so the page count matches the child count. The dots are sized to the child count
 * and start on page 0.
 */
package com.telvanex.framework.component;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Template;
import com.telvanex.framework.widget.WeDots;

public class WeSlideGroup extends WeComponent {

    private static final String TAG = WeSlideGroup.class.getSimpleName();
    private FrameLayout container;
    private ViewPager viewPager;
    WeDots dots;
    private Component[] childComponents;

    private ViewPager.OnPageChangeListener pageChangeListener = new SlideGroupPageListener(this);

    @Override
    protected View genView(LayoutInflater baseInflater, ViewGroup container) {
        LogHelper.i(TAG, "genView Component is:" + mComponent.getCmpName());
        childComponents = mComponent.getChildCmps();

        this.container = new FrameLayout(getActivity());
        viewPager = new ViewPager(getActivity());
        FrameLayout.LayoutParams vpParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.container.addView(viewPager, vpParams);
        dots = new WeDots(getActivity());
        FrameLayout.LayoutParams dParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        dParams.bottomMargin = (int) Utils.dipToPx(getActivity(), 5.0F);
        this.container.addView(dots, dParams);

        dots.init(childComponents.length);
        dots.changeDot(0);
        
        // Keeps every page attached instead of detaching those far from the current one.
        viewPager.setOffscreenPageLimit(childComponents.length);
        // FragmentPagerAdapter names its fragments after the pager's view id, so the pager needs
        // an id before the adapter is set.
        viewPager.setId(Utils.generateId(getClass().getName() + "-ViewPager"));
        viewPager.setAdapter(new SlidePagerAdapter(getChildFragmentManager()));
        viewPager.setOnPageChangeListener(pageChangeListener);

        return this.container;
    }

    private final class SlidePagerAdapter extends FragmentPagerAdapter {

        public SlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return childComponents.length;
        }

        @Override
        public Fragment getItem(int position) {
            Component component = childComponents[position];
            String funid = component.getSingleElementValue("src");
            if (TextUtils.isEmpty(funid)) {
                LogHelper.i(TAG, "there is no functionid defined.");
                return new Fragment();
            }

            MappManager mappManager = MappManager.getInstance(getActivity());
            // The child's own params go in first and this function's params are laid on top, so on
            // a clashing key the outer value wins. The result is stored under the child's function
            // id before its fragment is built.
            Bundle bundleCmp = mappManager.getParam(MappUtils.unionId(mAppId, mFunId));
            Bundle bundleNow = MappUtils.prepareParams(component);
            if (bundleCmp != null) {
                bundleNow.putAll(bundleCmp);
            }
            mappManager.setParam(mAppId, funid, bundleNow);

            Function function = mappManager.getFunction(mAppId, funid);
            if (function == null) {
                LogHelper.i(TAG, "can't find the function, id is:" + funid);
                return new Fragment();
            }
            Template template = function.getTemplate();
            if (template == null) {
                LogHelper.i(TAG, "the function id:" + funid + " has no template.");
                return new Fragment();
            }
            WeTemplate fragment = new WeTemplate();
            Bundle bundle = new Bundle();
            template.setAppId(mAppId);
            template.setFunId(funid);
            // The template travels as the "component" argument, carrying the app id and child
            // function id set just above.
            bundle.putParcelable("component", template);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
