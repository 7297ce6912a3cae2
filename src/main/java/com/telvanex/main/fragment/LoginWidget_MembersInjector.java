/*
 * Fills LoginWidget's mSQLiteManager and presenter fields from two providers. injectMembers sets
 * both after rejecting a null target. The static inject methods set a single field from a given
 * provider, and create builds the injector from the two providers.
 */
package com.telvanex.main.fragment;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.main.presenter.LoginPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginWidget_MembersInjector implements MembersInjector<LoginWidget> {
  private final Provider<SQLiteManager> mSQLiteManagerProvider;
  private final Provider<LoginPresenter> presenterProvider;

  public LoginWidget_MembersInjector(Provider<SQLiteManager> mSQLiteManagerProvider,
      Provider<LoginPresenter> presenterProvider) {
    // These asserts run only when JVM assertions are enabled; otherwise a null provider is stored
    // and fails later at get().
    assert mSQLiteManagerProvider != null;
    this.mSQLiteManagerProvider = mSQLiteManagerProvider;
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(LoginWidget instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get() again, so whether instances are shared depends on how the
    // providers are scoped.
    instance.mSQLiteManager = mSQLiteManagerProvider.get();
    instance.presenter = presenterProvider.get();
  }

  public static MembersInjector<LoginWidget> create(
      Provider<SQLiteManager> mSQLiteManagerProvider,
      Provider<LoginPresenter> presenterProvider) {
    return new LoginWidget_MembersInjector(mSQLiteManagerProvider, presenterProvider);
  }

  public static void injectMSQLiteManager(
      LoginWidget instance, Provider<SQLiteManager> mSQLiteManagerProvider) {
    instance.mSQLiteManager = mSQLiteManagerProvider.get();
  }

  public static void injectPresenter(
      LoginWidget instance, Provider<LoginPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }
}
