/*
 * Fills the interactor field of a GetPortalXmlPresenter from a provider of AuthGetDsInteractor.
 * injectMembers throws NullPointerException for a null presenter. The static injectInteractor
 * assigns the field directly without that check.
 */
package com.telvanex.main.presenter;

import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GetPortalXmlPresenter_MembersInjector implements MembersInjector<GetPortalXmlPresenter> {
  private final Provider<AuthGetDsInteractor> interactorProvider;

  public GetPortalXmlPresenter_MembersInjector(
      Provider<AuthGetDsInteractor> interactorProvider) {  
    assert interactorProvider != null;
    this.interactorProvider = interactorProvider;
  }

  public static MembersInjector<GetPortalXmlPresenter> create(
      Provider<AuthGetDsInteractor> interactorProvider) {  
    return new GetPortalXmlPresenter_MembersInjector(interactorProvider);
  }

  @Override
  public void injectMembers(GetPortalXmlPresenter instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Takes a value from the provider on each injection; whether presenters share one interactor
    // depends on that provider's scope.
    instance.interactor = interactorProvider.get();
  }

  public static void injectInteractor(
      GetPortalXmlPresenter instance,
      Provider<AuthGetDsInteractor> interactorProvider) {  
    instance.interactor = interactorProvider.get();
  }
}
