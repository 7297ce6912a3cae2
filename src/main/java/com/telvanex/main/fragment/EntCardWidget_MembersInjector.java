/*
 * Fills EntCardWidget's presenter field from a Provider, taking a fresh get() on each injection.
 */
package com.telvanex.main.fragment;

import com.telvanex.main.presenter.EntCardPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EntCardWidget_MembersInjector implements MembersInjector<EntCardWidget> {
  private final Provider<EntCardPresenter> presenterProvider;

  public EntCardWidget_MembersInjector(Provider<EntCardPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<EntCardWidget> create(
      Provider<EntCardPresenter> presenterProvider) {  
    return new EntCardWidget_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(EntCardWidget instance) {  
    // A null widget is rejected before any assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static path that assigns the presenter without the null check, so a null instance fails when
   * the field is set.
   */
  public static void injectPresenter(EntCardWidget instance,
      Provider<EntCardPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
