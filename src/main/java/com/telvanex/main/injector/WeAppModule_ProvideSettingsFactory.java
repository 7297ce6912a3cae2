/*
 * Supplies SettingsManager by calling WeAppModule.provideSettings on each get. Each call therefore
 * also logs the base URL and writes it under KEY_SERVER.
 */
package com.telvanex.main.injector;

import com.telvanex.core.manager.SettingsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WeAppModule_ProvideSettingsFactory implements Factory<SettingsManager> {
  private final WeAppModule module;

  public WeAppModule_ProvideSettingsFactory(WeAppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public SettingsManager get() {
    // A null settings manager is rejected with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(
        module.provideSettings(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SettingsManager> create(WeAppModule module) {
    return new WeAppModule_ProvideSettingsFactory(module);
  }
}
