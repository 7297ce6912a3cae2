/*
 * Base class for screens built from an ordinary layout resource instead of a framework component
 * description. The constructor supplies a marker component as the fragment argument. genView
 * inflates getLayoutId once, calls initView, and on later calls returns the same view after
 * detaching it from any old parent. The helpers look up views in that layout by id and route
 * clicks to this object's onClick, which is empty here.
 */
package com.telvanex.framework.component;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.mapp.Component;

public abstract class WeWidget extends WeComponent implements View.OnClickListener {

    private View layout;
    /**
     * Captured at the first inflate and reapplied each time the cached layout is returned, because
     * attaching it to another parent can replace them.
     */
    private ViewGroup.LayoutParams layoutParams;

    public WeWidget() {
        Component component = new Component();
        component.setAppId("this widget is not from framework.");
        component.setFunId("this widget is not from framework.");
        Bundle args = new Bundle();
        // The component travels in the fragment arguments under "component", with marker text in
        // place of real app and function ids.
        args.putParcelable("component", component);
        setArguments(args);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Called once, right after the first inflate, with a null saved state. getLayout and
     * findViewById already work at this point.
     */
    protected void initView(@NonNull LayoutInflater inflater, ViewGroup parent, @Nullable Bundle savedInstanceState) {

    }

    protected final View getLayout() {
        return layout;
    }

    protected final void closeProgressDialog() {
        if (isAdded()) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.closeProgressDialog();
        }
    }

    @Override
    protected View genView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Forces the parent to full width. The parent must already have layout params, or this
        // dereferences null.
        parent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (layout == null) {
            // attachToRoot false gives the layout params suited to parent without adding it there.
            layout = inflater.inflate(getLayoutId(), parent, false);
            layoutParams = layout.getLayoutParams();
            initView(inflater, parent, null);
        }
        // A view can have only one parent, so the cached layout is detached before being returned
        // again, for example when the fragment's view is recreated.
        ViewParent p = layout.getParent();
        if (p != null) {
            ((ViewGroup) p).removeView(layout);
        }
        if (layoutParams != null) {
            layout.setLayoutParams(layoutParams);
        }
        return layout;
    }

    @Override
    public void onClick(View v) {

    }

    public final View findViewById(@IdRes int id) {
        // Returns null before genView has created the layout.
        return layout != null ? layout.findViewById(id) : null;
    }

    protected final void setOnClickListener(@IdRes int id) {
        View view = findViewById(id);
        // Ids not found in the layout are ignored instead of failing.
        if (view != null) {
            setOnClickListener(view);
        }
    }

    protected final void setOnClickListener(View view) {
        // Clicks on the view go to this widget's onClick.
        view.setOnClickListener(this);
    }

    protected final void setVisible( int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            setVisible(view, visibility);
        }
    }

    public final void setVisible(View view, int visibility) {
        view.setVisibility(visibility);
    }

    protected final boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    protected final void setEnabled(int id, boolean enabled) {
        View view = findViewById(id);
        if (view != null) {
            setEnabled(view, enabled);
        }
    }

    protected final void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }



}
