/*
 * Fills CheckCountPresenter's three injected AuthGetDsInteractor fields from a single provider.
 * injectMembers calls get() once per field, so the fields hold distinct objects only if the
 * provider returns a new one on each call. The static inject methods set one field each from a
 * provider passed in.
 */
package com.telvanex.main.presenter;

import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CheckCountPresenter_MembersInjector implements MembersInjector<CheckCountPresenter> {
  /**
   * One provider serves all three fields because they share the same type and carry no qualifier.
   */
  private final Provider<AuthGetDsInteractor> loadCheckCountAndLoadCheckNumAndRequestForLocationProvider;

  public CheckCountPresenter_MembersInjector(Provider<AuthGetDsInteractor> loadCheckCountAndLoadCheckNumAndRequestForLocationProvider) {  
    assert loadCheckCountAndLoadCheckNumAndRequestForLocationProvider != null;
    this.loadCheckCountAndLoadCheckNumAndRequestForLocationProvider = loadCheckCountAndLoadCheckNumAndRequestForLocationProvider;
  }

  public static MembersInjector<CheckCountPresenter> create(Provider<AuthGetDsInteractor> loadCheckCountAndLoadCheckNumAndRequestForLocationProvider) {  
    return new CheckCountPresenter_MembersInjector(loadCheckCountAndLoadCheckNumAndRequestForLocationProvider);
  }

  @Override
  public void injectMembers(CheckCountPresenter instance) {  
    // Unlike the asserts, this null check always runs and fails fast with a clear message.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Three separate get() calls, one per field, in the order requestForLocation, loadCheckCount,
    // loadCheckNum.
    instance.requestForLocation = loadCheckCountAndLoadCheckNumAndRequestForLocationProvider.get();
    instance.loadCheckCount = loadCheckCountAndLoadCheckNumAndRequestForLocationProvider.get();
    instance.loadCheckNum = loadCheckCountAndLoadCheckNumAndRequestForLocationProvider.get();
  }

  /**
   * Sets only this field, for callers that inject fields one at a time.
   */
  public static void injectRequestForLocation(CheckCountPresenter instance, Provider<AuthGetDsInteractor> requestForLocationProvider) {
    instance.requestForLocation = requestForLocationProvider.get();
  }

  public static void injectLoadCheckCount(CheckCountPresenter instance, Provider<AuthGetDsInteractor> loadCheckCountProvider) {
    instance.loadCheckCount = loadCheckCountProvider.get();
  }

  public static void injectLoadCheckNum(CheckCountPresenter instance, Provider<AuthGetDsInteractor> loadCheckNumProvider) {
    instance.loadCheckNum = loadCheckNumProvider.get();
  }
}
