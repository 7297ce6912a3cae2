/*
 * Builds CheckRuleInfoPresenter instances for dependency injection. get() takes a fresh Activity,
 * MvpView and MainThread from the providers and calls the constructor. It then hands the new
 * object to the members injector, so the interactor field is filled before the presenter is
 * returned. create() is a static shortcut to the constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CheckRuleInfoPresenter_Factory implements Factory<CheckRuleInfoPresenter> {
  private final MembersInjector<CheckRuleInfoPresenter> checkRuleInfoPresenterMembersInjector;
  private final Provider<Activity> activityProvider;
  private final Provider<MvpView> mvpViewProvider;
  private final Provider<MainThread> mainThreadProvider;

  public CheckRuleInfoPresenter_Factory(
      MembersInjector<CheckRuleInfoPresenter> checkRuleInfoPresenterMembersInjector,
      Provider<Activity> activityProvider,
      Provider<MvpView> mvpViewProvider,
      Provider<MainThread> mainThreadProvider) {  
    // These checks run only when Java assertions are enabled; otherwise a null provider fails
    // later, when get() calls it.
    assert checkRuleInfoPresenterMembersInjector != null;
    this.checkRuleInfoPresenterMembersInjector = checkRuleInfoPresenterMembersInjector;  
    assert activityProvider != null;
    this.activityProvider = activityProvider;  
    assert mvpViewProvider != null;
    this.mvpViewProvider = mvpViewProvider;  
    assert mainThreadProvider != null;
    this.mainThreadProvider = mainThreadProvider;
  }

  @Override
  public CheckRuleInfoPresenter get() {  
    // Construction comes first and member injection second, which is why the presenter's
    // constructor cannot use its interactor field.
    return MembersInjectors.injectMembers(
        checkRuleInfoPresenterMembersInjector, new CheckRuleInfoPresenter(
            activityProvider.get(), mvpViewProvider.get(), mainThreadProvider.get()));
  }

  public static Factory<CheckRuleInfoPresenter> create(
      MembersInjector<CheckRuleInfoPresenter> checkRuleInfoPresenterMembersInjector,
      Provider<Activity> activityProvider,
      Provider<MvpView> mvpViewProvider,
      Provider<MainThread> mainThreadProvider) {  
    return new CheckRuleInfoPresenter_Factory(
        checkRuleInfoPresenterMembersInjector, activityProvider, mvpViewProvider, mainThreadProvider);
  }
}
