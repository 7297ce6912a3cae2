/*
 * Dagger members injector for BuyStatusWidget that fills its package-visible presenter field from
 * a provider, either through injectMembers on an instance or through the static injectPresenter
 * helper.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BuyStatusWidget_MembersInjector implements MembersInjector<BuyStatusWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public BuyStatusWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<BuyStatusWidget> create(Provider<GetDsPresenter> presenterProvider) {  
    return new BuyStatusWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(BuyStatusWidget instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on every call; whether that yields a new presenter depends on
    // the provider's scope.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(BuyStatusWidget instance, Provider<GetDsPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
