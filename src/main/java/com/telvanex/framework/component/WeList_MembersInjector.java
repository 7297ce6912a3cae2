/*
 * Sets WeList's package-visible dsPresenter field from a Provider, which is why that field is not
 * private.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeList_MembersInjector implements MembersInjector<WeList> {
  private final Provider<GetDsPresenter> presenterProvider;

  public WeList_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    // This check runs only when JVM assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WeList> create(Provider<GetDsPresenter> presenterProvider) {  
    return new WeList_MembersInjector(presenterProvider);
  }

  @Override
  public final void injectMembers(WeList instance) {  
    // Unlike injectPresenter, injectMembers rejects a null target with a clear message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.dsPresenter = presenterProvider.get();
  }

  public static void injectPresenter(WeList instance, Provider<GetDsPresenter> presenterProvider) {  
    instance.dsPresenter = presenterProvider.get();
  }
}
