/*
 * Creates FinishVisitPresenter objects for dependency injection. get() takes a SubmitDsInteractor
 * and an Activity from its providers and constructs the presenter. It then runs the members
 * injector over the presenter and returns the same object. create() is a static shortcut for the
 * constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.domain.interactor.SubmitDsInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class FinishVisitPresenter_Factory implements Factory<FinishVisitPresenter> {
  private final MembersInjector<FinishVisitPresenter> finishVisitPresenterMembersInjector;
  private final Provider<SubmitDsInteractor> interactorProvider;
  private final Provider<Activity> activityProvider;

  public FinishVisitPresenter_Factory(
      MembersInjector<FinishVisitPresenter> finishVisitPresenterMembersInjector,
      Provider<SubmitDsInteractor> interactorProvider,
      Provider<Activity> activityProvider) {  
    // These checks do nothing unless Java assertions are enabled.
    assert finishVisitPresenterMembersInjector != null;
    this.finishVisitPresenterMembersInjector = finishVisitPresenterMembersInjector;  
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;  
    assert activityProvider != null;
    this.activityProvider = activityProvider;
  }

  @Override
  public FinishVisitPresenter get() {  
    // Each call builds a new presenter from fresh provider values. Member injection runs after the
    // constructor has already registered the presenter as the interactor's callback.
    return MembersInjectors.injectMembers(
        finishVisitPresenterMembersInjector,
        new FinishVisitPresenter(interactorProvider.get(), activityProvider.get()));
  }

  public static Factory<FinishVisitPresenter> create(
      MembersInjector<FinishVisitPresenter> finishVisitPresenterMembersInjector,
      Provider<SubmitDsInteractor> interactorProvider,
      Provider<Activity> activityProvider) {  
    return new FinishVisitPresenter_Factory(
        finishVisitPresenterMembersInjector, interactorProvider, activityProvider);
  }
}
