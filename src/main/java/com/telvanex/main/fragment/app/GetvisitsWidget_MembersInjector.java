/*
 * Fills the presenter field of a GetvisitsWidget from a Provider of GetDsPresenter, either through
 * an instance from create or through the static injectPresenter; the field is package-private, so
 * this class in the same package can assign it.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetvisitsWidget_MembersInjector
    implements MembersInjector<GetvisitsWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public GetvisitsWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {
    // Checked only when Java assertions are enabled; otherwise a null provider is stored and the
    // first get() throws.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(GetvisitsWidget instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<GetvisitsWidget> create(
      Provider<GetDsPresenter> presenterProvider) {
    return new GetvisitsWidget_MembersInjector(presenterProvider);
  }

  public static void injectPresenter(
      GetvisitsWidget instance, Provider<GetDsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
