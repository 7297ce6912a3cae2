/*
 * Dialog form of a framework component. onCreateView checks the Component from the "component"
 * argument in the same way WeComponent does, then inflates it into a vertical LinearLayout through
 * InflaterManager. Once the activity exists, onActivityCreated clears the layout's value and hands
 * the layout to MappManager.caseView for the app id. contentLayout is created in onCreateView,
 * which runs before onActivityCreated, so the layout is in place when it is used.
 */
package com.telvanex.framework.component;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.framework.R;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

public class WeDialog extends android.support.v4.app.DialogFragment implements Mapp.IDefine {
    protected Component mComponent;
    protected String mAppId;
    protected String mFunId;

    private LinearLayout contentLayout;

    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MappUtils.setValue(contentLayout, null);
        MappManager.getInstance(getActivity()).caseView(getActivity(), contentLayout, mAppId, null, getChildFragmentManager());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before super builds the dialog, so the untitled weDialog theme applies
        // to it.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.weDialog);
        return super.onCreateDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Bundle bundle = getArguments();
        if (null != bundle) {
            mComponent = bundle.getParcelable("component");
            mAppId = mComponent == null ? null : mComponent.getAppId();
            mFunId = mComponent == null ? null : mComponent.getFunId();
        }
        if (null == bundle || null == mComponent || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mFunId)) {
            throw new IllegalArgumentException("error params.");
        }

        contentLayout = new LinearLayout(getActivity());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(ll);
        // Inflating with the child fragment manager makes any nested fragments belong to this
        // dialog.
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), mComponent, mAppId, contentLayout, getChildFragmentManager());
        return contentLayout;
    }
}
