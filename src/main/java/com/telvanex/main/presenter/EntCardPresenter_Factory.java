/*
 * Creates EntCardPresenter objects for dependency injection. Each get() draws an interactor, an
 * activity, a main-thread executor and a view from its providers, in that order. It passes them to
 * the constructor, then runs the members injector over the new presenter and returns that same
 * object. The static create method only wraps the constructor, so both paths produce a factory
 * with identical behaviour.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class EntCardPresenter_Factory implements Factory<EntCardPresenter> {
  private final MembersInjector<EntCardPresenter> entCardPresenterMembersInjector;
  private final Provider<AuthGetDsInteractor> interactorProvider;
  private final Provider<Activity> activityProvider;
  private final Provider<MainThread> mainThreadProvider;
  private final Provider<MvpView> mvpViewProvider;

  public EntCardPresenter_Factory(
      MembersInjector<EntCardPresenter> entCardPresenterMembersInjector,
      Provider<AuthGetDsInteractor> interactorProvider,
      Provider<Activity> activityProvider,
      Provider<MainThread> mainThreadProvider,
      Provider<MvpView> mvpViewProvider) {  
    // Enforced only when assertions are enabled at run time; with assertions off, a null provider
    // instead surfaces as a NullPointerException inside get().
    assert entCardPresenterMembersInjector != null;
    this.entCardPresenterMembersInjector = entCardPresenterMembersInjector;  
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;  
    assert activityProvider != null;
    this.activityProvider = activityProvider;  
    assert mainThreadProvider != null;
    this.mainThreadProvider = mainThreadProvider;  
    assert mvpViewProvider != null;
    this.mvpViewProvider = mvpViewProvider;
  }

  @Override
  public EntCardPresenter get() {  
    // A new presenter is built on every call. Its constructor registers its callback on the
    // interactor it receives, so this happens before member injection runs.
    return MembersInjectors.injectMembers(
        entCardPresenterMembersInjector,
        new EntCardPresenter(
            interactorProvider.get(),
            activityProvider.get(),
            mainThreadProvider.get(),
            mvpViewProvider.get()));
  }

  /**
   * Static entry point that forwards its arguments unchanged to the constructor.
   */
  public static Factory<EntCardPresenter> create(
      MembersInjector<EntCardPresenter> entCardPresenterMembersInjector,
      Provider<AuthGetDsInteractor> interactorProvider,
      Provider<Activity> activityProvider,
      Provider<MainThread> mainThreadProvider,
      Provider<MvpView> mvpViewProvider) {  
    return new EntCardPresenter_Factory(
        entCardPresenterMembersInjector,
        interactorProvider,
        activityProvider,
        mainThreadProvider,
        mvpViewProvider);
  }
}
