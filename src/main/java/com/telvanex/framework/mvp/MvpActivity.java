/*
 * Contract for an activity that exposes its presenter and its MVP view, both typed to the same
 * view type V.
 */
package com.telvanex.framework.mvp;

import com.telvanex.framework.mvp.presenter.Presenter;
import com.telvanex.framework.mvp.view.MvpView;

public interface MvpActivity<V extends MvpView> {

    Presenter<V> getPresenter();

    V getMvpView();

}
