/*
 * Sets the presenter field of a CheckInDistanceWidget from a Provider: injectMembers throws
 * NullPointerException for a null widget, while the static injectPresenter assigns without that
 * check.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.main.presenter.CheckInDistancePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckInDistanceWidget_MembersInjector implements MembersInjector<CheckInDistanceWidget> {
    private final Provider<CheckInDistancePresenter> presenterProvider;

    @SuppressWarnings("ConstantConditions")
    public CheckInDistanceWidget_MembersInjector(Provider<CheckInDistancePresenter> presenterProvider) {
        // Checked only when the JVM runs with assertions enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CheckInDistanceWidget> create(Provider<CheckInDistancePresenter> presenterProvider) {
        return new CheckInDistanceWidget_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CheckInDistanceWidget instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each injection asks the provider again, so the widget holds whatever instance the
        // provider yields for that call.
        instance.presenter = presenterProvider.get();
    }

    public static void injectPresenter(CheckInDistanceWidget instance, Provider<CheckInDistancePresenter> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }
}
