/*
 * Fills BuildAppWidget's presenter field from a Provider. injectMembers sets the field on a given
 * widget and rejects null, and the static helpers create an injector or set the field directly.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BuildAppWidget_MembersInjector implements MembersInjector<BuildAppWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public BuildAppWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    // Checked only when JVM assertions are enabled.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(BuildAppWidget instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Asks the provider for a value on every call.
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<BuildAppWidget> create(Provider<GetDsPresenter> presenterProvider) {  
    return new BuildAppWidget_MembersInjector(presenterProvider);
  }

  /**
   * Unlike injectMembers, this does not check the instance for null.
   */
  public static void injectPresenter(BuildAppWidget instance, Provider<GetDsPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
