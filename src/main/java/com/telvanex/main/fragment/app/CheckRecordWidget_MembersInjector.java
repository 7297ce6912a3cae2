/*
 * Sets the presenter field of a CheckRecordWidget from a Provider: injectMembers throws
 * NullPointerException for a null widget, and the static injectPresenter assigns without that
 * check.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.main.presenter.CheckRuleInfoPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckRecordWidget_MembersInjector implements MembersInjector<CheckRecordWidget> {
    private final Provider<CheckRuleInfoPresenter> presenterProvider;

    @SuppressWarnings("ConstantConditions")
    public CheckRecordWidget_MembersInjector(Provider<CheckRuleInfoPresenter> presenterProvider) {
        // Checked only when the JVM runs with assertions enabled.
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CheckRecordWidget> create(Provider<CheckRuleInfoPresenter> presenterProvider) {
        return new CheckRecordWidget_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CheckRecordWidget instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked again on every injection.
        instance.presenter = presenterProvider.get();
    }

    public static void injectPresenter(CheckRecordWidget instance, Provider<CheckRuleInfoPresenter> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }
}
