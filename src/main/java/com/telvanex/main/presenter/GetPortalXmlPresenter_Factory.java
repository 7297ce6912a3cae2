/*
 * Creates GetPortalXmlPresenter objects for dependency injection. get() constructs the presenter
 * from a fresh Activity and MainThread, then runs the members injector so the interactor field is
 * set before the presenter is returned. create() is a static shortcut for the constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class GetPortalXmlPresenter_Factory implements Factory<GetPortalXmlPresenter> {
  private final MembersInjector<GetPortalXmlPresenter>
      getPortalXmlPresenterMembersInjector;
  private final Provider<Activity> activityProvider;
  private final Provider<MainThread> mainThreadProvider;

  public GetPortalXmlPresenter_Factory(
      MembersInjector<GetPortalXmlPresenter> getPortalXmlPresenterMembersInjector,
      Provider<Activity> activityProvider,
      Provider<MainThread> mainThreadProvider) {  
    // Enforced only when Java assertions are enabled; otherwise a null provider fails later,
    // inside get().
    assert getPortalXmlPresenterMembersInjector != null;
    this.getPortalXmlPresenterMembersInjector = getPortalXmlPresenterMembersInjector;  
    assert activityProvider != null;
    this.activityProvider = activityProvider;  
    assert mainThreadProvider != null;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public GetPortalXmlPresenter get() {  
    // Because injection follows construction, nothing in the presenter's constructor may use its
    // interactor field.
    return MembersInjectors.injectMembers(
        getPortalXmlPresenterMembersInjector,
        new GetPortalXmlPresenter(activityProvider.get(), mainThreadProvider.get()));
  }

  public static Factory<GetPortalXmlPresenter> create(
      MembersInjector<GetPortalXmlPresenter> getPortalXmlPresenterMembersInjector,
      Provider<Activity> activityProvider,
      Provider<MainThread> mainThreadProvider) {  
    return new GetPortalXmlPresenter_Factory(
        getPortalXmlPresenterMembersInjector, activityProvider, mainThreadProvider);
  }
}
