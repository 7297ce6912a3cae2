/*
 * Dagger component that injects ContextCloudActivity and exposes its Activity. initialize builds
 * providers in dependency order. Six services come from the parent BaseComponent, and DsModule
 * combines them into interactors for submitting, fetching, avatar change and upload. A repository
 * joining a REST data store with a cache data store feeds the fetch interactor. These feed a
 * BasePresenter and a GetPortalXmlPresenter, which the activity receives along with the database.
 * Builder.build requires the activity module and base component and supplies a default DsModule.
 */
package com.telvanex.main.injector;

import android.app.Activity;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.datastore.CacheDataStore;
import com.telvanex.framework.data.datastore.CacheDataStore_Factory;
import com.telvanex.framework.data.datastore.RestDataStore;
import com.telvanex.framework.data.datastore.RestDataStore_Factory;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.ModifyAvatarInteractor;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.domain.interactor.UploadInteractor;
import com.telvanex.framework.domain.repository.DsRepository;
import com.telvanex.framework.injector.component.BaseComponent;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.framework.injector.module.ActivityModule_ProvideActivityFactory;
import com.telvanex.framework.injector.module.DsModule;
import com.telvanex.framework.injector.module.DsModule_ProvideAuthGetDsInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideDsRepositoryFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideModifyAvatarInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideSubmitDsInteractorFactory;
import com.telvanex.framework.injector.module.DsModule_ProvideUploadInteractorFactory;
import com.telvanex.framework.mvp.presenter.BasePresenter;
import com.telvanex.framework.mvp.presenter.BasePresenter_Factory;
import com.telvanex.framework.mvp.presenter.BasePresenter_MembersInjector;
import com.telvanex.main.activity.ContextCloudActivity;
import com.telvanex.main.activity.ContextCloudActivity_MembersInjector;
import com.telvanex.main.presenter.GetPortalXmlPresenter;
import com.telvanex.main.presenter.GetPortalXmlPresenter_Factory;
import com.telvanex.main.presenter.GetPortalXmlPresenter_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DaggerWeActivityComponet implements WeActivityComponet {
  /**
   * Backs getActivity and both presenter factories, so all of them get what ActivityModule
   * provides.
   */
  private Provider<Activity> provideActivityProvider;

  private Provider<SQLiteManager> getSQLiteManagerProvider;

  private Provider<SettingsManager> getSettingsProvider;

  private Provider<MainThread> getMainThreadProvider;

  private Provider<Executor> getExecutorProvider;

  private Provider<RestAPI> getRestClientProvider;

  private Provider<SubmitDsInteractor> provideSubmitDsInteractorProvider;

  private MembersInjector<BasePresenter> basePresenterMembersInjector;

  private Provider<RestDataStore> restDataStoreProvider;

  private Provider<WeCacheHelper> getCacheProvider;

  private Provider<CacheDataStore> cacheDataStoreProvider;

  /**
   * Backed by the REST and cache data stores; in this component only the fetch interactor consumes
   * it.
   */
  private Provider<DsRepository> provideDsRepositoryProvider;

  private Provider<AuthGetDsInteractor> provideAuthGetDsInteractorProvider;

  private Provider<ModifyAvatarInteractor> provideModifyAvatarInteractorProvider;

  private Provider<UploadInteractor> provideUploadInteractorProvider;

  private Provider<BasePresenter> basePresenterProvider;

  private MembersInjector<GetPortalXmlPresenter> getPortalXmlPresenterMembersInjector;

  private Provider<GetPortalXmlPresenter> getPortalXmlPresenterProvider;

  /**
   * The only injector inject uses; it ties together both presenter providers and the database
   * provider.
   */
  private MembersInjector<ContextCloudActivity> contextCloudActivityMembersInjector;

  private DaggerWeActivityComponet(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point: callers set modules on the returned builder and then call build.
   */
  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // Assigned first because both presenter factories take it; each provider is assigned before
    // the first factory that receives it, since a null passed in would not be updated later.
    this.provideActivityProvider =
        ActivityModule_ProvideActivityFactory.create(builder.activityModule);
    this.getExecutorProvider =
        new Factory<Executor>() {
          // Captures the parent at creation time; each get() calls it again and stores nothing.
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public Executor get() {
            // Throws a NullPointerException with this message if the parent returns null, rather
            // than handing null to a consumer.
            return Preconditions.checkNotNull(
                baseComponent.getExecutor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getRestClientProvider =
        new Factory<RestAPI>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public RestAPI get() {
            return Preconditions.checkNotNull(
                baseComponent.getRestClient(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // The submit, avatar and upload interactors take the executor and REST client directly; only
    // the fetch interactor goes through the repository.
    this.provideSubmitDsInteractorProvider =
        DsModule_ProvideSubmitDsInteractorFactory.create(
            builder.dsModule, getExecutorProvider, getRestClientProvider);
    this.getSettingsProvider =
        new Factory<SettingsManager>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public SettingsManager get() {
            return Preconditions.checkNotNull(
                baseComponent.getSettings(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getMainThreadProvider =
        new Factory<MainThread>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public MainThread get() {
            return Preconditions.checkNotNull(
                baseComponent.getMainThread(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Fills BasePresenter's members from the submit interactor, settings and main thread; it is
    // built before basePresenterProvider, which takes it.
    this.basePresenterMembersInjector =
        BasePresenter_MembersInjector.create(
            provideSubmitDsInteractorProvider, getSettingsProvider, getMainThreadProvider);
    // The two data stores wrap the REST client and the cache helper, and the repository provider
    // below combines both.
    this.restDataStoreProvider = RestDataStore_Factory.create(getRestClientProvider);
    this.getCacheProvider =
        new Factory<WeCacheHelper>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public WeCacheHelper get() {
            return Preconditions.checkNotNull(
                baseComponent.getCache(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.cacheDataStoreProvider = CacheDataStore_Factory.create(getCacheProvider);
    this.provideDsRepositoryProvider =
        DsModule_ProvideDsRepositoryFactory.create(
            builder.dsModule, restDataStoreProvider, cacheDataStoreProvider);
    this.provideAuthGetDsInteractorProvider =
        DsModule_ProvideAuthGetDsInteractorFactory.create(
            builder.dsModule, getExecutorProvider, provideDsRepositoryProvider);
    this.provideModifyAvatarInteractorProvider =
        DsModule_ProvideModifyAvatarInteractorFactory.create(
            builder.dsModule, getExecutorProvider, getRestClientProvider);
    this.provideUploadInteractorProvider =
        DsModule_ProvideUploadInteractorFactory.create(
            builder.dsModule, getExecutorProvider, getRestClientProvider);
    // Each presenter factory receives its members injector first, then its constructor
    // dependencies; the fetch interactor provider is used by both presenters.
    this.basePresenterProvider =
        BasePresenter_Factory.create(
            basePresenterMembersInjector,
            provideActivityProvider,
            provideAuthGetDsInteractorProvider,
            provideModifyAvatarInteractorProvider,
            provideUploadInteractorProvider);
    // GetPortalXmlPresenter's members get only the fetch interactor, while its constructor gets
    // the activity and the main thread.
    this.getPortalXmlPresenterMembersInjector =
        GetPortalXmlPresenter_MembersInjector.create(provideAuthGetDsInteractorProvider);
    this.getPortalXmlPresenterProvider =
        GetPortalXmlPresenter_Factory.create(
            getPortalXmlPresenterMembersInjector,
            provideActivityProvider,
            getMainThreadProvider);
    // Assigned late, but still before the activity injector, which is its only consumer here.
    this.getSQLiteManagerProvider =
        new Factory<SQLiteManager>() {
          private final BaseComponent baseComponent = builder.baseComponent;

          @Override
          public SQLiteManager get() {
            return Preconditions.checkNotNull(
                baseComponent.getSQLiteManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Built last because it depends on both presenter providers and the database provider.
    this.contextCloudActivityMembersInjector =
        ContextCloudActivity_MembersInjector.create(
            basePresenterProvider, getPortalXmlPresenterProvider, getSQLiteManagerProvider);
  }

  @Override
  public Activity getActivity() {
    // Returns what ActivityModule's provider yields; this class adds no caching.
    return provideActivityProvider.get();
  }

  @Override
  public void inject(ContextCloudActivity activity) {
    // Sets the activity's injectable fields from the providers on each call.
    contextCloudActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private BaseComponent baseComponent;

    private DsModule dsModule;

    private ActivityModule activityModule;

    private Builder() {}

    public WeActivityComponet build() {
      // A missing activity module or base component throws IllegalStateException; a missing
      // DsModule becomes a new default instance.
      if (activityModule == null) {
        throw new IllegalStateException(ActivityModule.class.getCanonicalName() + " must be set");
      }
      if (dsModule == null) {
        this.dsModule = new DsModule();
      }
      if (baseComponent == null) {
        throw new IllegalStateException(BaseComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerWeActivityComponet(this);
    }

    public Builder activityModule(ActivityModule activityModule) {
      // Rejects null when set, so build's checks detect only setters that were never called.
      this.activityModule = Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder dsModule(DsModule dsModule) {
      this.dsModule = Preconditions.checkNotNull(dsModule);
      return this;
    }

    public Builder baseComponent(BaseComponent baseComponent) {
      // The parent supplies all six services that the BaseComponent-backed providers read.
      this.baseComponent = Preconditions.checkNotNull(baseComponent);
      return this;
    }
  }
}
