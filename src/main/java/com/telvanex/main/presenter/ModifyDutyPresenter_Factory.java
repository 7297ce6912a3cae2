/*
 * Dagger factory that builds a ModifyDutyPresenter through its constructor, taking the interactor,
 * activity and main-thread values from their providers, and then runs the members injector over
 * the new instance. create is a static shortcut for the constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ModifyDutyPresenter_Factory implements Factory<ModifyDutyPresenter> {
  private final MembersInjector<ModifyDutyPresenter> modifyDutyPresenterMembersInjector;

  private final Provider<SubmitDsInteractor> interactorProvider;

  private final Provider<Activity> activityProvider;

  private final Provider<MainThread> mainThreadProvider;

  public ModifyDutyPresenter_Factory(
      MembersInjector<ModifyDutyPresenter> modifyDutyPresenterMembersInjector,
      Provider<SubmitDsInteractor> interactorProvider,
      Provider<Activity> activityProvider,
      Provider<MainThread> mainThreadProvider) {
    // These asserts only run when the JVM has assertions enabled; otherwise a null argument
    // surfaces later, in get.
    assert modifyDutyPresenterMembersInjector != null;
    this.modifyDutyPresenterMembersInjector = modifyDutyPresenterMembersInjector;
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
    assert activityProvider != null;
    this.activityProvider = activityProvider;
    assert mainThreadProvider != null;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public ModifyDutyPresenter get() {
    // Each get asks every provider again, so whether presenters share an interactor, activity or
    // main thread depends on how those providers are scoped.
    return MembersInjectors.injectMembers(
        modifyDutyPresenterMembersInjector,
        new ModifyDutyPresenter(
            interactorProvider.get(), activityProvider.get(), mainThreadProvider.get()));
  }

  /**
   * Same as calling the constructor, but typed as the Factory interface.
   */
  public static Factory<ModifyDutyPresenter> create(
      MembersInjector<ModifyDutyPresenter> modifyDutyPresenterMembersInjector,
      Provider<SubmitDsInteractor> interactorProvider,
      Provider<Activity> activityProvider,
      Provider<MainThread> mainThreadProvider) {
    return new ModifyDutyPresenter_Factory(
        modifyDutyPresenterMembersInjector, interactorProvider, activityProvider, mainThreadProvider);
  }
}
