/*
 * Dagger factory that builds a VisitCustomerPresenter through its constructor from activity,
 * MvpView and main-thread providers. It then runs the members injector, which sets the interactor
 * field. create is a static shortcut for the constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class VisitCustomerPresenter_Factory implements Factory<VisitCustomerPresenter> {
  private final MembersInjector<VisitCustomerPresenter> visitCustomerPresenterMembersInjector;

  private final Provider<Activity> activityProvider;

  private final Provider<MvpView> mvpViewProvider;

  private final Provider<MainThread> mainThreadProvider;

  public VisitCustomerPresenter_Factory(
      MembersInjector<VisitCustomerPresenter> visitCustomerPresenterMembersInjector,
      Provider<Activity> activityProvider,
      Provider<MvpView> mvpViewProvider,
      Provider<MainThread> mainThreadProvider) {
    // These asserts only run when the JVM has assertions enabled.
    assert visitCustomerPresenterMembersInjector != null;
    this.visitCustomerPresenterMembersInjector = visitCustomerPresenterMembersInjector;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert mvpViewProvider != null;
    this.mvpViewProvider = mvpViewProvider;
    assert mainThreadProvider != null;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public VisitCustomerPresenter get() {
    // The interactor is set only by the members injector here, so a presenter built by the
    // constructor alone has no interactor until it is injected. Every get asks each provider
    // again.
    return MembersInjectors.injectMembers(
        visitCustomerPresenterMembersInjector,
        new VisitCustomerPresenter(
            activityProvider.get(), mvpViewProvider.get(), mainThreadProvider.get()));
  }

  public static Factory<VisitCustomerPresenter> create(
      MembersInjector<VisitCustomerPresenter> visitCustomerPresenterMembersInjector,
      Provider<Activity> activityProvider,
      Provider<MvpView> mvpViewProvider,
      Provider<MainThread> mainThreadProvider) {
    // Same as the constructor, returned through the Factory interface.
    return new VisitCustomerPresenter_Factory(
        visitCustomerPresenterMembersInjector, activityProvider, mvpViewProvider, mainThreadProvider);
  }
}
