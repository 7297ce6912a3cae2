/*
 * Sets the presenter field of a MappDetailFooter from a Provider, calling get once per injection,
 * so the provider decides whether separate footers share one presenter instance.
 */
package com.telvanex.main.fragment.app;

import com.telvanex.framework.mvp.presenter.GetDsPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MappDetailFooter_MembersInjector implements MembersInjector<MappDetailFooter> {
  private final Provider<GetDsPresenter> presenterProvider;

  public MappDetailFooter_MembersInjector(Provider<GetDsPresenter> presenterProvider) {  
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  public static MembersInjector<MappDetailFooter> create(Provider<GetDsPresenter> presenterProvider) {  
      return new MappDetailFooter_MembersInjector(presenterProvider);
  }

  @Override
  public void injectMembers(MappDetailFooter instance) {  
    // A null target fails at once with a clear NullPointerException instead of failing on the
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = presenterProvider.get();
  }

  /**
   * Static form that writes the field without the null check.
   */
  public static void injectPresenter(MappDetailFooter instance, Provider<GetDsPresenter> presenterProvider) {  
    instance.presenter = presenterProvider.get();
  }
}
