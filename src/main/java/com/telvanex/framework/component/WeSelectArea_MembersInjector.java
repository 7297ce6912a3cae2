/*
 * Fills the presenter field of a WeSelectArea from a Provider, either through injectMembers, which
 * rejects a null instance, or through the static injectPresenter, which does no check. The
 * constructor's null check is an assert, so it runs only when assertions are enabled.
 */
package com.telvanex.framework.component;

import com.telvanex.framework.mvp.presenter.WeSelectAreaPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeSelectArea_MembersInjector implements MembersInjector<WeSelectArea> {
  private final Provider<WeSelectAreaPresenter> presenterProvider;

  public WeSelectArea_MembersInjector(Provider<WeSelectAreaPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<WeSelectArea> create(
      Provider<WeSelectAreaPresenter> presenterProvider) {
    return new WeSelectArea_MembersInjector(presenterProvider);
  }

  @Override
  public final void injectMembers(WeSelectArea instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(WeSelectArea instance, Provider<WeSelectAreaPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
