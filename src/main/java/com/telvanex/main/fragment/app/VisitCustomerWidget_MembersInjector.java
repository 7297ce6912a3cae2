/*
 * Dagger members injector that fills VisitCustomerWidget's two @Inject presenter fields from
 * providers, which it can reach because both classes share a package. injectMembers rejects a null
 * instance and calls each provider's get() on every injection, so whether a presenter is new or
 * shared depends on that provider. The static methods assign one field each from a given provider.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;
import com.telvanex.main.presenter.VisitCustomerPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class VisitCustomerWidget_MembersInjector implements MembersInjector<VisitCustomerWidget> {
  private final Provider<GetDsPresenter> presenterProvider;
  private final Provider<VisitCustomerPresenter> visitCustomerPresenterProvider;

  public VisitCustomerWidget_MembersInjector(
      Provider<GetDsPresenter> presenterProvider, 
      Provider<VisitCustomerPresenter> visitCustomerPresenterProvider) {
    // The asserts only run when assertions are enabled; otherwise a null provider fails later, at
    // its first get() call.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert visitCustomerPresenterProvider != null;
    this.visitCustomerPresenterProvider = visitCustomerPresenterProvider;
  }

  public static MembersInjector<VisitCustomerWidget> create(
      Provider<GetDsPresenter> presenterProvider, 
      Provider<VisitCustomerPresenter> visitCustomerPresenterProvider) {  
    return new VisitCustomerWidget_MembersInjector(presenterProvider, visitCustomerPresenterProvider);
  }

  @Override
  public void injectMembers(VisitCustomerWidget instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
    instance.visitCustomerPresenter = visitCustomerPresenterProvider.get();
  }

  public static void injectPresenter(VisitCustomerWidget instance, Provider<GetDsPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectVisitCustomerPresenter(VisitCustomerWidget instance, Provider<VisitCustomerPresenter> visitCustomerPresenterProvider) {
    instance.visitCustomerPresenter = visitCustomerPresenterProvider.get();
  }
}
