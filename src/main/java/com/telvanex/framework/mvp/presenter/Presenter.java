/*
 * Base presenter that holds the MVP view passed to setMvpView, in a protected field for
 * subclasses.
 */
package com.telvanex.framework.mvp.presenter;

import com.telvanex.framework.mvp.view.MvpView;

public class Presenter<V extends MvpView> {

    protected V mvpView;

    public final void setMvpView(V mvpView) {
        this.mvpView = mvpView;
    }
}
