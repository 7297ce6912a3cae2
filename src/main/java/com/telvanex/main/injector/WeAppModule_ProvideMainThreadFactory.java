/*
 * Supplies MainThread by calling WeAppModule.provideMainThread on each get; a null result raises a
 * NullPointerException with the message below.
 */
package com.telvanex.main.injector;

import com.telvanex.framework.data.executor.MainThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WeAppModule_ProvideMainThreadFactory implements Factory<MainThread> {
  private final WeAppModule module;

  public WeAppModule_ProvideMainThreadFactory(WeAppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public MainThread get() {
    return Preconditions.checkNotNull(
        module.provideMainThread(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point equal to calling the constructor.
   */
  public static Factory<MainThread> create(WeAppModule module) {
    return new WeAppModule_ProvideMainThreadFactory(module);
  }
}
