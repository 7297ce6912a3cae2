/*
 * Base fragment for framework components. onCreateView reads a Component from the "component"
 * argument, checks that it has an app id and a function id, and hands view creation to the
 * subclass's genView. After that, onViewCreated calls inject so subclasses can wire their
 * dependencies once the view exists. The thread that created the view is recorded so runOnUiThread
 * can run work at once or post it through the handler. Activity results, back presses and touch
 * events are passed down to child fragments, and setViewCss walks a view tree to apply the active
 * or normal state.
 */
package com.telvanex.framework.component;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeIconfont;

import java.util.List;

public abstract class WeComponent extends Fragment implements Mapp.IDefine {

    /**
     * Created along with the fragment, so posted work runs on the looper of the thread that
     * constructed it.
     */
    protected final Handler mHandler = new Handler();

    protected Component mComponent;
    /**
     * Set in onCreateView; until then it is null, so runOnUiThread posts every action.
     */
    private Thread uiThread;
    protected String mAppId;
    protected String mFunId;

    protected Bundle mSavedState;

    protected void inject(final View view) {
        // do nothing.
    }

    /**
     * Subclasses build and return their root view here; mComponent, mAppId and mFunId are already
     * set and checked when it is called.
     */
    protected abstract View genView(final LayoutInflater inflater, final ViewGroup container);

    /**
     * {@inheritDoc}
     */
    @Override
    public Component getComponent() {
        return mComponent;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle recreate) {
        super.onViewCreated(view, recreate);
        inject(view);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mSavedState = savedInstanceState;
        uiThread = Thread.currentThread();

        final Bundle bundle = getArguments();
        if (null != bundle) {
            mComponent = bundle.getParcelable("component");
            mAppId = mComponent == null ? null : mComponent.getAppId();
            mFunId = mComponent == null ? null : mComponent.getFunId();
        }
        if (null == bundle || null == mComponent || TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mFunId)) {
            throw new IllegalArgumentException("error params.");
        }

        return genView(inflater, container);
    }

    public final void runOnUiThread(final Runnable action) {
        // Compares against the thread recorded in onCreateView rather than the main looper.
        if (Thread.currentThread() != uiThread) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    protected final void setViewCss(final View view, final Component.State state) {
        // An iconfont switches its font by state and is not descended into. Other view groups
        // recurse into every child, and leaf views get the CSS class for the state from
        // InflaterManager.
        if (view instanceof WeIconfont) {
            if (Component.State.ACTIVE.equals(state)) {
                ((WeIconfont) view).setFontActive();
            } else {
                ((WeIconfont) view).setFontNormal();
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            final int c = vg.getChildCount();
            for (int i = 0; i < c; i ++) {
                setViewCss(vg.getChildAt(i), state);
            }
        } else {
            InflaterManager.getInstance(getActivity()).setCssClass(view, state);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Child fragments receive the result before this fragment's own handler runs, and null
        // entries in the list are skipped.
        List<Fragment> frgs = getChildFragmentManager().getFragments();
        if (frgs != null) {
            for (Fragment f : frgs) {
                if (f != null) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // --------------------------------------------------- for event pass down
    public boolean onBackPressed() {
        List<Fragment> frgs = getChildFragmentManager().getFragments();
        boolean flag = false;
        if (frgs != null) {
            for (Fragment f : frgs) {
                if (f instanceof WeComponent) {
                    // Every WeComponent child is asked, even after one has handled the press. The
                    // result is true if any child returned true, so children returning false,
                    // true, false give true.
                    boolean r = ((WeComponent) f).onBackPressed();
                    if (!flag) {
                        flag = r;
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Only WeComponent children get the event; the base implementation does nothing else with it.
     */
    public void onTouchEvent(final MotionEvent event) {
        List<Fragment> frgs = getChildFragmentManager().getFragments();
        if (frgs != null) {
            for (Fragment f : frgs) {
                if (f instanceof WeComponent) {
                    ((WeComponent) f).onTouchEvent(event);
                }
            }
        }
    }

    public void dispatchTouchEvent(final MotionEvent event) {
        List<Fragment> frgs = getChildFragmentManager().getFragments();
        if (frgs != null) {
            for (Fragment f : frgs) {
                if (f instanceof WeComponent) {
                    ((WeComponent) f).dispatchTouchEvent(event);
                }
            }
        }
    }

}
