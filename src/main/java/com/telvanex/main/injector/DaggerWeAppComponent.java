/*
 * Root Dagger component that builds app-wide services from WeAppModule and exposes them to child
 * components through getters. Each provider is wrapped in ScopedProvider, so each service is
 * created on first request and the same instance is returned afterwards. The REST client's factory
 * also receives the settings provider, so it shares that one settings instance. Build requires a
 * WeAppModule.
 */
package com.telvanex.main.injector;

import com.telvanex.core.cache.data.WeCacheHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.main.WeApp;

import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;
import dagger.internal.ScopedProvider;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DaggerWeAppComponent implements WeAppComponent {
  private Provider<SQLiteManager> provideSQLiteManagerProvider;

  private Provider<Executor> provideExecutorProvider;

  private Provider<MainThread> provideMainThreadProvider;

  private Provider<SettingsManager> provideSettingsProvider;

  private Provider<RestAPI> provideRestClientProvider;

  private Provider<WeCacheHelper> provideCacheProvider;

  private DaggerWeAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    // ScopedProvider caches the first value from the wrapped factory, so a second getSQLiteManager
    // call returns the same object.
    this.provideSQLiteManagerProvider =
        ScopedProvider.create(WeAppModule_ProvideSQLiteManagerFactory.create(builder.weAppModule));
    this.provideExecutorProvider =
        ScopedProvider.create(WeAppModule_ProvideExecutorFactory.create(builder.weAppModule));
    this.provideMainThreadProvider =
        ScopedProvider.create(WeAppModule_ProvideMainThreadFactory.create(builder.weAppModule));
    this.provideSettingsProvider =
        ScopedProvider.create(WeAppModule_ProvideSettingsFactory.create(builder.weAppModule));
    // Must follow provideSettingsProvider, which is passed in here; assigned later, null would be
    // passed instead.
    this.provideRestClientProvider =
        ScopedProvider.create(
            WeAppModule_ProvideRestClientFactory.create(builder.weAppModule, provideSettingsProvider));
    this.provideCacheProvider =
        ScopedProvider.create(WeAppModule_ProvideCacheFactory.create(builder.weAppModule));
  }

  @Override
  public SQLiteManager getSQLiteManager() {
    // Nothing is created until the first getter call, so a service that is never requested is
    // never built.
    return provideSQLiteManagerProvider.get();
  }

  @Override
  public Executor getExecutor() {
    return provideExecutorProvider.get();
  }

  @Override
  public MainThread getMainThread() {
    return provideMainThreadProvider.get();
  }

  @Override
  public RestAPI getRestClient() {
    return provideRestClientProvider.get();
  }

  @Override
  public WeCacheHelper getCache() {
    return provideCacheProvider.get();
  }

  @Override
  public SettingsManager getSettings() {
    return provideSettingsProvider.get();
  }

  @Override
  public void inject(WeApp app) {
    // The no-op injector leaves the app instance unchanged, so this call has no effect on WeApp.
    MembersInjectors.<WeApp>noOp().injectMembers(app);
  }

  public static final class Builder {
    private WeAppModule weAppModule;

    private Builder() {}

    public WeAppComponent build() {
      // No module gets a default here, unlike in the child components; a missing WeAppModule
      // throws IllegalStateException.
      if (weAppModule == null) {
        throw new IllegalStateException(WeAppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerWeAppComponent(this);
    }

    public Builder weAppModule(WeAppModule weAppModule) {
      this.weAppModule = Preconditions.checkNotNull(weAppModule);
      return this;
    }
  }
}
