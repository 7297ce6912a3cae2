/*
 * Fills the presenter field of a ModifyNickNameFragment from a Provider given at construction.
 * create wraps the constructor, and injectPresenter assigns the same field without first rejecting
 * a null target.
 */
package com.telvanex.main.fragment;

import com.telvanex.main.presenter.ModifyNickNamePresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ModifyNickNameFragment_MembersInjector implements MembersInjector<ModifyNickNameFragment> {
  private final Provider<ModifyNickNamePresenter> presenterProvider;

  public ModifyNickNameFragment_MembersInjector(Provider<ModifyNickNamePresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<ModifyNickNameFragment> create(Provider<ModifyNickNamePresenter> presenterProvider) {  
      return new ModifyNickNameFragment_MembersInjector(presenterProvider);
  }


  @Override
  public void injectMembers(ModifyNickNameFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }    
    // Provider.get runs on each injection, so whether fragments share a presenter depends on the
    // provider's scope.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(ModifyNickNameFragment instance, Provider<ModifyNickNamePresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
