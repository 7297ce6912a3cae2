/*
 * Builds a tabbed screen: a horizontally scrolling bar of tab items above a ViewPager whose pages
 * are WeTemplate fragments, each loaded from the function named by its tab's click. Tab item i and
 * page i share an index. Listener classes handle tab taps and pager swipes and call back through
 * the static helpers. The pageChangeEnabled flag is cleared during page switches made in code, and
 * built fragments are kept in templateCache by position.
 */
package com.telvanex.framework.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Template;
import com.telvanex.framework.widget.WeTabItem;
import com.telvanex.framework.widget.WeText;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WeTabs extends WeComponent {

	private static final String TAG = WeTabs.class.getSimpleName();
	private ViewPager viewPager;
	private Component[] tabComponents;
    HorizontalScrollView tabScrollView;
    /**
     * Sized first to the number of child components, then trimmed in createTabBar to the
     * WeTabItems actually found.
     */
    WeTabItem[] tabItems;
    int currentIndex;

    /**
     * One WeTemplate per tab position, so getItem returns the same fragment when asked again.
     */
    Map<Integer, WeTemplate> templateCache = new HashMap<Integer, WeTemplate>();

    /**
     * Package-visible for the listeners; false only while setCurrentTab is moving the pager.
     */
    boolean pageChangeEnabled = true;

    private View.OnClickListener tabClickListener = new TabsClickListener(this);
    private ViewPager.OnPageChangeListener pageChangeListener = new TabsPageChangeListener(this);

    /**
     * Only marks one tab active; resetTabs must run first to clear the previous one.
     */
    private void selectTab (int index) {
        setViewCss(tabItems[index], Component.State.ACTIVE);
    }

    // Static accessors used by the tab listeners
    static void resetTabs(WeTabs tabs) {
        WeTabItem[] items = tabs.tabItems;
        for (WeTabItem item : items) {
            tabs.setViewCss(item, Component.State.NORMAL);
        }
    }

    static void activateTab(WeTabs tabs, int index) {
        tabs.selectTab(index);
    }

    static void switchToTab(WeTabs tabs, WeTabItem tab) {
        tabs.setCurrentTab(tab);
    }

    /**
     * Animated switch to the page with the tab's index; the flag is restored once setCurrentItem
     * returns.
     */
    private void setCurrentTab (WeTabItem tab) {
        pageChangeEnabled = false;
        viewPager.setCurrentItem(tab.getIndex(), true);
        pageChangeEnabled = true;
    }

	/**
	 * Inflates the component's children into a horizontal row wrapped in a scroll view, which
	 * fills the width when the row is narrower. Children that are not WeTabItem keep their place
	 * in the row but get no index. Example: children tab, divider, tab give a tabItems of length 2
	 * with indexes 0 and 1.
	 */
	private ViewGroup createTabBar() {

		LinearLayout rootLayout = new LinearLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rootLayout.setLayoutParams(params);
		rootLayout.setOrientation(LinearLayout.HORIZONTAL);

		tabScrollView = new HorizontalScrollView(getActivity());
		params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tabScrollView.setLayoutParams(params);
		tabScrollView.addView(rootLayout);
		tabScrollView.setHorizontalScrollBarEnabled(false);
		tabScrollView.setFillViewport(true);

		InflaterManager.getInstance(getActivity()).inflate(getActivity(), mComponent, mAppId, rootLayout, getChildFragmentManager());

		int count = rootLayout.getChildCount();
		int index = 0;
		for (int i = 0; i < count; i++) {
			View childAt = rootLayout.getChildAt(i);
			if(childAt instanceof WeTabItem) {
				WeTabItem weTabItem = (WeTabItem)childAt;
				weTabItem.setGravity(Gravity.CENTER);
				weTabItem.setIndex(index);
				weTabItem.setOnClickListener(tabClickListener);
				// Assumes there are no more WeTabItems than child components, the size tabItems
				// was given in genView.
				tabItems[index] = weTabItem;
				centerTabText(weTabItem);
				index = index + 1;
			}
		}
		tabItems = Arrays.copyOf(tabItems, index);
		return tabScrollView;
	}

	private static void centerTabText(WeTabItem item) {
		int count = item.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = item.getChildAt(i);
			if(view instanceof WeText) {
				((WeText)view).setGravity(Gravity.CENTER);
			}
		}
	}

	@Override
	protected View genView(LayoutInflater inflater, ViewGroup container) {
		// tabItems and pages share the same indexes.
		tabComponents = mComponent.getChildCmps();
        tabItems = new WeTabItem[tabComponents.length];

        // Changes the container's own layout params so it fills its parent in both directions.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

		LinearLayout pagerLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pagerLayout.setLayoutParams(pagerParams);
		pagerLayout.setOrientation(LinearLayout.VERTICAL);

		pagerLayout.addView(createTabBar());

		viewPager = new ViewPager(getActivity());
		// FragmentPagerAdapter places its fragments in the pager by the pager's view id, so the
		// pager needs one; it is derived from the class name.
		viewPager.setId(Utils.generateId(getClass().getName() + "-ViewPager"));
		FragmentPagerAdapter myTabPagerAdapter = new TabFragmentPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(myTabPagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerLayout.addView(viewPager);

        // Tab 0 starts active to match the pager's first page.
        selectTab(0);

		return pagerLayout;
	}

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Switches to the first tab after index 0 whose component has tap="true". Tab 0 is skipped
        // since its page is already shown, so with tap set on tabs 0 and 2 the pager moves to 2.
        for (int i = 0; i < tabItems.length; i++) {
            if("true".equals(tabItems[i].getComponent().getAttribute("tap"))) {
                if(i > 0) {
                    setCurrentTab(tabItems[i]);
                    break;
                }
            }
        }

    }

    private final class TabFragmentPagerAdapter extends FragmentPagerAdapter {

		public TabFragmentPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

        @Override
		public final Fragment getItem(int position) {
			// Builds a tab's fragment from its click's function id. Parameters passed to this
			// function are merged over the tab component's own ones (putAll overwrites equal keys)
			// and stored for the target function. Its template is then wrapped in a WeTemplate.
			Component component = tabItems[position].getComponent();
			Click click = component.getClick();
			if (click != null) {	//prefer to click's function
				String funId = click.getFunId();
				if (!TextUtils.isEmpty(funId)) {
                    WeTemplate fragment = templateCache.get(position);
                    if(fragment == null) {
                        // 把来自itab的参数推给mapp模块中的模板
                        final MappManager mm = MappManager.getInstance(getActivity());
                        Bundle fromParams = mm.getParam(MappUtils.unionId(mAppId, mFunId));
                        Bundle bundle = MappUtils.prepareParams(component);
                        if(fromParams != null) {
                            bundle.putAll(fromParams);
                        }
                        mm.setParam(mAppId,funId,bundle);

                        Function function = mm.getFunction(mAppId, funId);
                        if (function == null) {
                            LogHelper.i(TAG, "can't find the function, id is:" + funId);
                            // A missing function or template yields a blank Fragment that is not
                            // cached.
                            return new Fragment();
                        }
                        Template template = function.getTemplate();
                        if (template == null) {
                            LogHelper.i(TAG, "the function id:" + funId + " has no template.");
                            return new Fragment();
                        }
                        fragment = new WeTemplate();
                        final Bundle bundle1 = new Bundle();
                        // The ids are set on the function's template object itself before it is
                        // parcelled into the arguments.
                        template.setAppId(mAppId);
                        template.setFunId(funId);
                        bundle1.putParcelable("component", template);
                        bundle1.putBundle("__KEY__PARAMS__", bundle);
                        fragment.setArguments(bundle1);
                        templateCache.put(position, fragment);
                    }
					return fragment;
				}
			}
			LogHelper.i(TAG, "there is no functionid defined.");
			return new Fragment();
		}

        @Override
		public final int getCount() {
			return tabItems.length;
		}

        /**
         * Left empty, so pages outside the offscreen limit keep their fragments instead of having
         * them detached.
         */
        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
        }
	}

}
