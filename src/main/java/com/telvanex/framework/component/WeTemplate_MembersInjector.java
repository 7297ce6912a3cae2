/*
 * Fills the presenter field of a WeTemplate instance from the supplied provider, calling get()
 * once per injection.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeTemplate_MembersInjector implements MembersInjector<WeTemplate> {
  private final Provider<GetDsPresenter> presenterProvider;

  public WeTemplate_MembersInjector(Provider<GetDsPresenter> presenterProvider) {
    // Checked only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WeTemplate> create(Provider<GetDsPresenter> presenterProvider) {
    return new WeTemplate_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(WeTemplate instance) {
    // injectMembers rejects a null instance; injectPresenter below has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(WeTemplate instance, Provider<GetDsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
