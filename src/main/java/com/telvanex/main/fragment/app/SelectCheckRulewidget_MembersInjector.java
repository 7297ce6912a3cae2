/*
 * Fills the presenter field of a SelectCheckRulewidget from a Provider<GetDsPresenter>. create()
 * wraps the provider in an injector, and injectMembers or the static injectPresenter assigns the
 * result of provider.get() to the widget's presenter field.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
public final class SelectCheckRulewidget_MembersInjector implements MembersInjector<SelectCheckRulewidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public SelectCheckRulewidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    // The assert runs only when the JVM has assertions enabled, so a null provider may get through
    // here and fail later at get().
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<SelectCheckRulewidget> create(Provider<GetDsPresenter> presenterProvider) {  
      return new SelectCheckRulewidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(SelectCheckRulewidget instance) {  
    // A null instance is rejected before the provider is asked for anything, so no presenter is
    // created for it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * Unlike injectMembers, this has no null check, so a null instance fails with a
   * NullPointerException on the field write.
   */
  public static void injectPresenter(SelectCheckRulewidget instance, Provider<GetDsPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
