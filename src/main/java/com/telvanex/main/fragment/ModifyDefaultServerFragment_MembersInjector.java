/*
 * Fills the presenter field of ModifyDefaultServerFragment from a Provider. create wraps a
 * provider as an injector, and injectMembers or the static injectPresenter takes one presenter
 * from the provider on each call.
 */
package com.telvanex.main.fragment;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ModifyDefaultServerFragment_MembersInjector implements MembersInjector<ModifyDefaultServerFragment> {
  private final Provider<GetDsPresenter> presenterProvider;

  public ModifyDefaultServerFragment_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(ModifyDefaultServerFragment instance) {  
    // A null fragment fails at once with a NullPointerException instead of injecting nothing.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<ModifyDefaultServerFragment> create(Provider<GetDsPresenter> presenterProvider) {  
      return new ModifyDefaultServerFragment_MembersInjector(presenterProvider);
  }

  /**
   * Static form of the same assignment, with no null check on instance.
   */
  public static void injectPresenter(ModifyDefaultServerFragment instance, Provider<GetDsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
