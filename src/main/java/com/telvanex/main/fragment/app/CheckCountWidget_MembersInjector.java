/*
 * Supplies the CheckCountWidget presenter through Dagger's MembersInjector. It keeps a Provider
 * and assigns its result to the package-visible presenter field, either per instance through
 * injectMembers or through the static injectPresenter.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.main.presenter.CheckCountPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckCountWidget_MembersInjector implements MembersInjector<CheckCountWidget> {
  private final Provider<CheckCountPresenter> presenterProvider;

  public CheckCountWidget_MembersInjector(Provider<CheckCountPresenter> presenterProvider) {  
    // The assert only runs when assertions are enabled, so without them a null provider is
    // accepted here and fails later on get().
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<CheckCountWidget> create(Provider<CheckCountPresenter> presenterProvider) {  
      return new CheckCountWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(CheckCountWidget instance) {  
    // Rejects a null widget before touching the field.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks the provider again; whether widgets share one presenter depends on the
    // provider's scope.
    instance.presenter = presenterProvider.get();
  }

  /**
   * Unlike injectMembers, this does not check for a null instance, so a null instance throws a
   * NullPointerException on the field write.
   */
  public static void injectPresenter(CheckCountWidget instance, Provider<CheckCountPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
