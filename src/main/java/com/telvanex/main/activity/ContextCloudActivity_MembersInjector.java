/*
 * Fills the injectable fields of ContextCloudActivity from three providers. injectMembers first
 * sets the inherited base presenter through BaseActivity_MembersInjector, then sets the activity's
 * presenter and sqLiteManager. It calls get() on each provider once per injection. The static
 * helpers each set a single field.
 */
package com.telvanex.main.activity;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.framework.BaseActivity_MembersInjector;
import com.telvanex.framework.mvp.presenter.BasePresenter;
import com.telvanex.main.presenter.GetPortalXmlPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContextCloudActivity_MembersInjector implements MembersInjector<ContextCloudActivity> {
  private final Provider<BasePresenter> basePresenterProvider;
  private final Provider<GetPortalXmlPresenter> getPortalXmlPresenterProvider;
  private final Provider<SQLiteManager> sqLiteManagerProvider;

  public ContextCloudActivity_MembersInjector(Provider<BasePresenter> basePresenterProvider, Provider<GetPortalXmlPresenter> getPortalXmlPresenterProvider, Provider<SQLiteManager> sqLiteManagerProvider) {
    // These asserts check anything only when the JVM runs with assertions enabled; otherwise a
    // null provider fails later, when injection calls get() on it.
    assert basePresenterProvider != null;
    this.basePresenterProvider = basePresenterProvider;
    assert getPortalXmlPresenterProvider != null;
    this.getPortalXmlPresenterProvider = getPortalXmlPresenterProvider;
    assert sqLiteManagerProvider != null;
    this.sqLiteManagerProvider = sqLiteManagerProvider;
  }

  /**
   * Factory that does the same as the constructor, typed as the MembersInjector interface.
   */
  public static MembersInjector<ContextCloudActivity> create(Provider<BasePresenter> basePresenterProvider, Provider<GetPortalXmlPresenter> getPortalXmlPresenterProvider, Provider<SQLiteManager> sqLiteManagerProvider) {
    return new ContextCloudActivity_MembersInjector(basePresenterProvider, getPortalXmlPresenterProvider, sqLiteManagerProvider);
  }

  @Override
  public void injectMembers(ContextCloudActivity instance) {
    // A null instance fails at once with a descriptive NullPointerException, before any provider
    // is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The inherited field is set first, then the subclass's own fields.
    BaseActivity_MembersInjector.injectPresenter(instance, basePresenterProvider);
    instance.presenter = getPortalXmlPresenterProvider.get();
    instance.sqLiteManager = sqLiteManagerProvider.get();
  }

  public static void injectPresenter(ContextCloudActivity instance, Provider<GetPortalXmlPresenter> getPortalXmlPresenterProvider) {
    instance.presenter = getPortalXmlPresenterProvider.get();
  }

  public static void injectSqLiteManager(ContextCloudActivity instance, Provider<SQLiteManager> sqLiteManagerProvider) {
    instance.sqLiteManager = sqLiteManagerProvider.get();
  }
}
