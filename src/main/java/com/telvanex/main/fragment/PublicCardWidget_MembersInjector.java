/*
 * Fills PublicCardWidget's presenter field from a Provider, calling get() once for each injection.
 * create wraps the provider. injectMembers throws NullPointerException for a null widget, while
 * the static injectPresenter sets the field with no null check.
 */
package com.telvanex.main.fragment;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PublicCardWidget_MembersInjector implements MembersInjector<PublicCardWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public PublicCardWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    // This check runs only when Java assertions are enabled; otherwise a null provider is stored
    // and fails later at get().
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PublicCardWidget> create(Provider<GetDsPresenter> presenterProvider) {    
    return new PublicCardWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PublicCardWidget instance) {    
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(PublicCardWidget instance, Provider<GetDsPresenter> presenterProvider) {    
    instance.presenter = presenterProvider.get();
  }
}
