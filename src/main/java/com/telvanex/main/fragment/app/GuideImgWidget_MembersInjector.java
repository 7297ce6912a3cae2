/*
 * Fills the presenter field of a GuideImgWidget from a Provider of GetDsPresenter, via an instance
 * from create or the static injectPresenter; the package-private field lets this same-package
 * class assign it.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GuideImgWidget_MembersInjector
    implements MembersInjector<GuideImgWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public GuideImgWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(GuideImgWidget instance) {
    if (instance == null) {
      // A null target is rejected before the provider is asked for a presenter.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<GuideImgWidget> create(
      Provider<GetDsPresenter> presenterProvider) {
    return new GuideImgWidget_MembersInjector(presenterProvider);
  }

  public static void injectPresenter(
      GuideImgWidget instance, Provider<GetDsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
