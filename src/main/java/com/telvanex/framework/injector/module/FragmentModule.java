/*
 * Dagger module that exposes the MvpView passed to its constructor. With the no-argument
 * constructor the view stays null, and provideMvpView returns null.
 */
package com.telvanex.framework.injector.module;

import com.telvanex.framework.mvp.view.MvpView;

import dagger.Provides;

@dagger.Module
public class FragmentModule {
    private MvpView mvpView;

    public FragmentModule() {
    }

    public FragmentModule(MvpView mvpView) {
        this.mvpView = mvpView;
    }

    @Provides
    public MvpView provideMvpView() {
        return mvpView;
    }
}
