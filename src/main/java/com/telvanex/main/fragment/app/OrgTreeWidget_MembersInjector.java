/*
 * Dagger members injector that fills OrgTreeWidget's presenter field from a Provider. create()
 * builds one around the provider. injectMembers rejects a null widget with NullPointerException,
 * while the static injectPresenter sets the field with no such check.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.main.presenter.OrgTreePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class OrgTreeWidget_MembersInjector implements MembersInjector<OrgTreeWidget> {
    private final Provider<OrgTreePresenter> presenterProvider;

    public OrgTreeWidget_MembersInjector(Provider<OrgTreePresenter> presenterProvider) {
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<OrgTreeWidget> create(Provider<OrgTreePresenter> presenterProvider) {
        return new OrgTreeWidget_MembersInjector(presenterProvider);
    }

    @Override
    public void injectMembers(OrgTreeWidget instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // Calls get() on each injection, so whether widgets share a presenter depends on the
            // provider's scope.
            instance.presenter = this.presenterProvider.get();
        }
    }

    public static void injectPresenter(OrgTreeWidget instance, Provider<OrgTreePresenter> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }
}
