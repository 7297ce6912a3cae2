/*
 * Produces RestAPI values by taking a SettingsManager from its provider and passing it to
 * WeAppModule.provideRestClient. It keeps no instance itself, so each get repeats the provider
 * lookup and the module call.
 */
package com.telvanex.main.injector;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.net.RestAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WeAppModule_ProvideRestClientFactory implements Factory<RestAPI> {
  private final WeAppModule module;
  private final Provider<SettingsManager> settingsProvider;

  public WeAppModule_ProvideRestClientFactory(WeAppModule module, Provider<SettingsManager> settingsProvider) {
    assert module != null;
    this.module = module;
    assert settingsProvider != null;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public RestAPI get() {
    // The SettingsManager is resolved before provideRestClient runs, so KEY_SERVER is already set
    // when the RestClient is built; a null client raises a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideRestClient(settingsProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<RestAPI> create(WeAppModule module, Provider<SettingsManager> settingsProvider) {
    return new WeAppModule_ProvideRestClientFactory(module, settingsProvider);
  }
}
