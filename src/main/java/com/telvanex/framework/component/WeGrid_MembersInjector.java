/*
 * Fills WeGrid's presenter field from a Provider of GetDsPresenter, following Dagger's
 * MembersInjector interface.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeGrid_MembersInjector implements MembersInjector<WeGrid> {
    private final Provider<GetDsPresenter> presenterProvider;

    public WeGrid_MembersInjector(Provider<GetDsPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    @Override
    public final void injectMembers(WeGrid instance) {
        // A null target is rejected with NullPointerException before the provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }

        // The provider is asked once per injection, so each call may receive a different
        // presenter.
        instance.presenter = presenterProvider.get();

    }

    public static MembersInjector<WeGrid> create(Provider<GetDsPresenter> presenterProvider) {
        return new WeGrid_MembersInjector(presenterProvider);
    }
    /**
     * Static form that sets the field directly, without the null check of injectMembers.
     */
    public static void injectPresenter(WeGrid instance, Provider<GetDsPresenter> presenterProvider) {
        instance.presenter = presenterProvider.get();

    }
}
