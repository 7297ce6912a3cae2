/*
 * Fills the presenter field of a ModifyDutyWidget from a Provider given at construction. create is
 * a static factory for the same object, and injectPresenter does the same assignment without the
 * null check on the target.
 */
package com.telvanex.main.fragment;

import com.telvanex.main.presenter.ModifyDutyPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ModifyDutyWidget_MembersInjector implements MembersInjector<ModifyDutyWidget> {
  private final Provider<ModifyDutyPresenter> presenterProvider;

  public ModifyDutyWidget_MembersInjector(Provider<ModifyDutyPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ModifyDutyWidget> create(Provider<ModifyDutyPresenter> presenterProvider) {  
      return new ModifyDutyWidget_MembersInjector(presenterProvider);
  }


  @Override
  public void injectMembers(ModifyDutyWidget instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }    
    // Provider.get runs on each injection, so whether widgets share one presenter depends on how
    // the provider is scoped.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(ModifyDutyWidget instance, Provider<ModifyDutyPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
