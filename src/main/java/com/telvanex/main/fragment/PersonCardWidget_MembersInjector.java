/*
 * Dagger members injector that sets PersonCardWidget's presenter field from a provider.
 * injectMembers asks the provider on each call and rejects null, while the static injectPresenter
 * does the same without the null check.
 */
package com.telvanex.main.fragment;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersonCardWidget_MembersInjector implements MembersInjector<PersonCardWidget> {
  private final Provider<GetDsPresenter> presenterProvider;

  public PersonCardWidget_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<PersonCardWidget> create(Provider<GetDsPresenter> presenterProvider) {  
      return new PersonCardWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(PersonCardWidget instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the package-private field directly, which works only because this class shares the
    // widget's package.
    instance.presenter = presenterProvider.get();
  }

  public static void injectPresenter(PersonCardWidget instance, Provider<GetDsPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
