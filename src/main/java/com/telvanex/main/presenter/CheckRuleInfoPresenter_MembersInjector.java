/*
 * Fills the injected interactor field of a CheckRuleInfoPresenter from a provider. injectMembers
 * rejects a null instance with NullPointerException. The static injectInteractor makes the same
 * assignment without that check.
 */
package com.telvanex.main.presenter;

import com.telvanex.framework.domain.interactor.SubmitDsInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckRuleInfoPresenter_MembersInjector implements MembersInjector<CheckRuleInfoPresenter> {
  private final Provider<SubmitDsInteractor> interactorProvider;

  public CheckRuleInfoPresenter_MembersInjector(
      Provider<SubmitDsInteractor> interactorProvider) {  
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<CheckRuleInfoPresenter> create(
      Provider<SubmitDsInteractor> interactorProvider) {  
    return new CheckRuleInfoPresenter_MembersInjector(interactorProvider);
  }

  @Override
  public void injectMembers(CheckRuleInfoPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection takes a new value from the provider, so whether presenters share one
    // interactor depends on how that provider is scoped.
    instance.interactor = interactorProvider.get();
  }

  public static void injectInteractor(
      CheckRuleInfoPresenter instance,
      Provider<SubmitDsInteractor> interactorProvider) {  
    instance.interactor = interactorProvider.get();
  }
}
