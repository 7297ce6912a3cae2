/*
 * A Dagger members injector that sets ContactListWidget's package-private presenter field from a
 * Provider. injectMembers rejects a null target, while the static injectPresenter sets the field
 * without that check. Each call takes a new value from presenterProvider.get(), so whether
 * instances are shared depends on the provider.
 */
package com.telvanex.main.fragment;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactListWidget_MembersInjector implements MembersInjector<ContactListWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public ContactListWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ContactListWidget> create(Provider<GetDsPresenter> presenterProvider) {  
      return new ContactListWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(ContactListWidget instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(ContactListWidget instance, Provider<GetDsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
