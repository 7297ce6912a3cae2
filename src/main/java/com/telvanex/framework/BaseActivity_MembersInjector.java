/*
 * Sets BaseActivity's package-private presenter field from a Provider, taking one value per
 * injection.
 */
package com.telvanex.framework;

import com.telvanex.framework.mvp.presenter.BasePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
    private final Provider<BasePresenter> presenterProvider;

    public BaseActivity_MembersInjector(Provider<BasePresenter> presenterProvider) {
        // The assert is checked only when assertions are enabled, so a null provider may otherwise
        // fail later, in get.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<BaseActivity> create(
            Provider<BasePresenter> presenterProvider) {
        return new BaseActivity_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(BaseActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.presenter = presenterProvider.get();
    }

    /**
     * Static variant without the null check, so a null instance fails with NullPointerException on
     * the field write.
     */
    public static void injectPresenter(
            BaseActivity instance, Provider<BasePresenter> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }
}
