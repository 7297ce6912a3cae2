/*
 * Dagger MembersInjector that sets CheckRuleWidget.presenter from a Provider. create wraps the
 * provider. injectMembers rejects a null target with NullPointerException and then assigns the
 * field. The static injectPresenter makes the same assignment for a given instance and provider,
 * without the null check.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.main.presenter.CheckRuleInfoPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckRuleWidget_MembersInjector implements MembersInjector<CheckRuleWidget> {
    private final Provider<CheckRuleInfoPresenter> presenterProvider;

    public CheckRuleWidget_MembersInjector(Provider<CheckRuleInfoPresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<CheckRuleWidget> create(
            Provider<CheckRuleInfoPresenter> presenterProvider) {
        return new CheckRuleWidget_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(CheckRuleWidget instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // The provider is asked again on every call, so whether widgets share a presenter depends
        // on that provider.
        instance.presenter = presenterProvider.get();
    }

    public static void injectPresenter(
            CheckRuleWidget instance, Provider<CheckRuleInfoPresenter> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }
}
