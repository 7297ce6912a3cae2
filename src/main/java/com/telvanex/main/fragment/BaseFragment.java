package com.telvanex.main.fragment;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates getLayoutId() as its view and then lets initView set it up.
 */
public abstract class BaseFragment extends Fragment {

    private View layout;

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        layout = inflater.inflate(getLayoutId(), container, false);
        initView(inflater, container, savedInstanceState);
        return layout;
    }

    public final View findViewById(@IdRes int id) {
        return layout != null ? layout.findViewById(id) : null;
    }

    /**
     * Runs on the UI thread of the hosting activity; dropped once the fragment is detached.
     */
    protected final void runOnUiThread(Runnable action) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
