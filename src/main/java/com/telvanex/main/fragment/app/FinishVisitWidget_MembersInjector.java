/*
 * Dagger member injector that sets FinishVisitWidget's presenter field to the value of
 * presenterProvider.get(), through either injectMembers or the static injectPresenter.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.main.presenter.FinishVisitPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FinishVisitWidget_MembersInjector implements MembersInjector<FinishVisitWidget> {
  private final Provider<FinishVisitPresenter> presenterProvider;

  public FinishVisitWidget_MembersInjector(Provider<FinishVisitPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<FinishVisitWidget> create(Provider<FinishVisitPresenter> presenterProvider) {  
      return new FinishVisitWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(FinishVisitWidget instance) {  
    // A null instance is rejected with NullPointerException before the provider is asked for a
    // value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(FinishVisitWidget instance, Provider<FinishVisitPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
