/*
 * Dagger members injector that sets the field-injected interactor of a VisitCustomerPresenter from
 * a provider. The provider is asked again for each instance injected.
 */
package com.telvanex.main.presenter;

import com.telvanex.framework.domain.interactor.SubmitDsInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VisitCustomerPresenter_MembersInjector implements MembersInjector<VisitCustomerPresenter> {
  private final Provider<SubmitDsInteractor> interactorProvider;

  public VisitCustomerPresenter_MembersInjector(Provider<SubmitDsInteractor> interactorProvider) {
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<VisitCustomerPresenter> create(Provider<SubmitDsInteractor> interactorProvider) {
      return new VisitCustomerPresenter_MembersInjector(interactorProvider);
  }

  @Override
  public void injectMembers(VisitCustomerPresenter instance) {
    // Null is rejected with an explicit message, not left to fail at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.interactor = interactorProvider.get();
  }

  /**
   * Does the same assignment as injectMembers, without the explicit null check.
   */
  public static void injectInteractor(VisitCustomerPresenter instance, Provider<SubmitDsInteractor> interactorProvider) {
    instance.interactor = interactorProvider.get();
  }
}
