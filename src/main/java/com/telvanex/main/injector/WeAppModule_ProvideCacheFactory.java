/*
 * Dagger factory that supplies WeCacheHelper by calling WeAppModule.provideCache() on every get()
 * and keeps no instance itself; a null from the module raises a NullPointerException with the
 * given message.
 */
package com.telvanex.main.injector;

import com.telvanex.core.cache.data.WeCacheHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WeAppModule_ProvideCacheFactory implements Factory<WeCacheHelper> {
  private final WeAppModule module;

  public WeAppModule_ProvideCacheFactory(WeAppModule module) {
    // Checked only when JVM assertions are enabled.
    assert module != null;
    this.module = module;
  }

  @Override
  public WeCacheHelper get() {
    return Preconditions.checkNotNull(
        module.provideCache(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<WeCacheHelper> create(WeAppModule module) {
    return new WeAppModule_ProvideCacheFactory(module);
  }
}
