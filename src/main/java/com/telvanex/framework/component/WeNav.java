/*
 * Builds a horizontal navigation bar whose items switch which function page fills a sibling body
 * view. genView finds the WeBody next to the bar and inflates the nav items from the component
 * definition. It wraps each item's click in ClickWithLogin, then taps the first item to open the
 * start page. showFunction swaps WeTemplate fragments inside that body, one per function id, and
 * hides the old page rather than removing it. A receiver for a nav-change broadcast is registered
 * in onActivityCreated and unregistered in onDestroy.
 */
package com.telvanex.framework.component;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.layout.WeBody;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.ClickWithLogin;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Template;
import com.telvanex.framework.widget.WeNavItem;

public class WeNav extends WeComponent {

    static final String TAG = WeNav.class.getSimpleName();
    /**
     * Set by genView; showFunction does nothing while it is null, so the sibling lookup has to run
     * first.
     */
    WeBody body;
    LinearLayout navLayout;
    /**
     * Page currently shown in the body; its tag is the function id it was added under, which
     * showFunction compares against to skip reselecting the same page.
     */
    Fragment currentFragment;

    private View.OnClickListener onClickListener = new NavItemClickListener(this);
    private BroadcastReceiver navChangeReceiver = new NavChangeReceiver(this);

    // Resets every nav item to the normal style.
    void resetNavItemCss() {
        int childCount = navLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            setViewCss(navLayout.getChildAt(i), Component.State.NORMAL);
        }
    }

    // Shows the template fragment of the given function in the body, creating it on first use.
    void showFunction(String funId) {
        if (body == null) {
            LogHelper.i(TAG, "body is not defined.");
            return;
        }
        // Fragments live in the parent fragment's child manager and are tagged with the function
        // id, so a page created once is found again here on later calls.
        FragmentManager fragmentManager = getParentFragment().getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(funId);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null) {
            // Reselecting the page already shown returns before anything is committed.
            if (currentFragment.getTag().equals(funId)) {
                return;
            }
            // Hidden rather than removed, so the previous page keeps its view and state for when
            // it is shown again.
            transaction.hide(currentFragment);
        }
        if (fragment == null) {
            // On a first visit the function and its template are looked up; if either is missing
            // the method logs and returns without committing, so the current page stays visible.
            Function function = MappManager.getInstance(getActivity()).getFunction(mAppId, funId);
            if (function == null) {
                LogHelper.i(TAG, "can't find the function, id is:" + funId);
                return;
            }
            Template template = function.getTemplate();
            if (template == null) {
                LogHelper.i(TAG, "the function id:" + funId + " has no template.");
                return;
            }
            WeTemplate templateFragment = new WeTemplate();
            Bundle bundle = new Bundle();
            template.setAppId(mAppId);
            template.setFunId(funId);
            bundle.putParcelable("component", template);
            templateFragment.setArguments(bundle);
            // Added into the body's view id under the tag funId, which is what findFragmentByTag
            // matches next time.
            transaction.add(body.getId(), templateFragment, funId);
            currentFragment = templateFragment;
        } else {
            transaction.show(fragment);
            currentFragment = fragment;
        }
        // Allows the commit even after the activity has saved its state, accepting that this
        // change may be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected View genView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;

        // Looks two levels up for the view that holds the pages: a WeBody directly, or a
        // ScrollView whose first child is taken as the WeBody. With several matches the last one
        // scanned wins.
        ViewGroup h5views = (ViewGroup) container.getParent().getParent();
        int childCount = h5views.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = h5views.getChildAt(i);
            if (child instanceof WeBody) {
                body = (WeBody) child;
            } else if (child instanceof ScrollView) {
                body = (WeBody) ((ViewGroup) child).getChildAt(0);
            }
        }

        navLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        navLayout.setLayoutParams(param);
        navLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), mComponent, mAppId, navLayout, getChildFragmentManager());

        childCount = navLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = navLayout.getChildAt(i);
            ((WeNavItem) child).setOnClickListener(new ClickWithLogin(mAppId, onClickListener));
        }

        // Tapping the first item in code runs the same wrapped listener a user tap would, so the
        // initial page opens through the normal click path.
        View view = navLayout.getChildAt(0);
        view.performClick();
        
        return navLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.registerReceiver(getActivity(), navChangeReceiver, new IntentFilter("com.telvanex.action.ACTION_NAV_CHANGE"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Swallowed because unregisterReceiver throws IllegalArgumentException for a receiver
            // that is not registered, for example when onActivityCreated never ran.
            getActivity().unregisterReceiver(navChangeReceiver);
        } catch (Exception e) {
        }
    }
}
