/*
 * Dagger members injector that fills BuildTestAppWidget's package-visible presenter field from a
 * Provider, and rejects a null target instance.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.main.presenter.BuildAppPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BuildTestAppWidget_MembersInjector implements MembersInjector<BuildTestAppWidget> {
  private final Provider<BuildAppPresenter> presenterProvider;

  public BuildTestAppWidget_MembersInjector(Provider<BuildAppPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<BuildTestAppWidget> create(Provider<BuildAppPresenter> presenterProvider) {  
      return new BuildTestAppWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(BuildTestAppWidget instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call takes a fresh get() from the provider; whether that gives a new or shared
    // presenter depends on the provider's scope.
    instance.presenter = presenterProvider.get();
  }

  /**
   * This static variant does not check instance for null.
   */
  public static void injectPresenter(BuildTestAppWidget instance, Provider<BuildAppPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
