/*
 * Fills the presenter field of a SelectPortalWidget from a Provider<GetDsPresenter>. create()
 * wraps the provider, and injectMembers or the static injectPresenter assigns the result of
 * provider.get() to the widget's presenter field.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class SelectPortalWidget_MembersInjector implements MembersInjector<SelectPortalWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public SelectPortalWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SelectPortalWidget> create(Provider<GetDsPresenter> presenterProvider) {  
      return new SelectPortalWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SelectPortalWidget instance) {  
    // A null instance is rejected before the provider is called, so no presenter is created for
    // it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(SelectPortalWidget instance, Provider<GetDsPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
