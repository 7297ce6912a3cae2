/*
 * Supplies the BaseComponent's MainThread to the fragment graph for the presenter factories,
 * asking the component anew on every get().
 */
package com.telvanex.framework.injector.component;

import com.telvanex.framework.data.executor.MainThread;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

class MainThreadProvider implements Factory<MainThread> {
  private final BaseComponent baseComponent;

  final DaggerFragmentComponent.Builder builder;

  MainThreadProvider(DaggerFragmentComponent.Builder builder) {
    this.builder = builder;
    // Captured at construction; build() ensures it is non-null.
    this.baseComponent = builder.baseComponent;
  }

  @Override
  public MainThread get() {
    return Preconditions.checkNotNull(
        baseComponent.getMainThread(), "Cannot return null from a non-@Nullable component method");
  }
}
