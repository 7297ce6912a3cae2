/*
 * Dagger members injector that sets AddCustomerWidget's presenter field from a Provider, calling
 * get() on it for each injection.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AddCustomerWidget_MembersInjector implements MembersInjector<AddCustomerWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public AddCustomerWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    // A Java assert, so it checks for null only when assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<AddCustomerWidget> create(Provider<GetDsPresenter> presenterProvider) {  
    return new AddCustomerWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(AddCustomerWidget instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static form of the same assignment, with no check for a null instance.
   */
  public static void injectPresenter(AddCustomerWidget instance, Provider<GetDsPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
