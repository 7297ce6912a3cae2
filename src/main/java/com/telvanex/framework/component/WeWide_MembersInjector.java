/*
 * Fills WeWide's presenter field from a Dagger provider. injectMembers checks the instance and
 * takes a value from the stored provider on each call, while injectPresenter does the same with a
 * provider passed in and without the null check.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeWide_MembersInjector implements MembersInjector<WeWide> {
  private final Provider<GetDsPresenter> presenterProvider;

  public WeWide_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    // The assert runs only when assertions are enabled. Otherwise a null provider is stored and
    // fails later, on get().
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WeWide> create(Provider<GetDsPresenter> presenterProvider) {  
      return new WeWide_MembersInjector(presenterProvider);
  }

  public static void injectPresenter(WeWide instance, Provider<GetDsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  @Override
  public final void injectMembers(WeWide instance) {  
    // A null instance is rejected before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }
}
