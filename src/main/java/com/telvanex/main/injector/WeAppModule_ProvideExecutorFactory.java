/*
 * Dagger factory that supplies the Executor from WeAppModule.provideExecutor(), calling it on
 * every get(); create() is the static way to build one around a module.
 */
package com.telvanex.main.injector;

import java.util.concurrent.Executor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WeAppModule_ProvideExecutorFactory implements Factory<Executor> {
  private final WeAppModule module;

  public WeAppModule_ProvideExecutorFactory(WeAppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Executor get() {
    // A null from the module fails here with a NullPointerException.
    return Preconditions.checkNotNull(
        module.provideExecutor(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Executor> create(WeAppModule module) {
    return new WeAppModule_ProvideExecutorFactory(module);
  }
}
