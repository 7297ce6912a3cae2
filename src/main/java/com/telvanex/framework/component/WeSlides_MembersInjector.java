/*
 * Fills the presenter field of a WeSlides instance from the supplied provider, calling get() once
 * per injection.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeSlides_MembersInjector implements MembersInjector<WeSlides> {
  private final Provider<GetDsPresenter> presenterProvider;

  public WeSlides_MembersInjector(Provider<GetDsPresenter> presenterProvider) {
    // Checked only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WeSlides> create(Provider<GetDsPresenter> presenterProvider) {
    return new WeSlides_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(WeSlides instance) {
    // injectMembers rejects a null instance; injectPresenter below has no such check.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(WeSlides instance, Provider<GetDsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
