/*
 * Supplies the BaseComponent's Executor to the fragment graph, where the interactor factories in
 * DsModule receive it; each get() asks the component again.
 */
package com.telvanex.framework.injector.component;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

class ExecutorProvider implements Factory<Executor> {
  private final BaseComponent baseComponent;

  final DaggerFragmentComponent.Builder builder;

  ExecutorProvider(DaggerFragmentComponent.Builder builder) {
    this.builder = builder;
    this.baseComponent = builder.baseComponent;
  }

  @Override
  public Executor get() {
    // A null Executor fails here with NullPointerException.
    return Preconditions.checkNotNull(
        baseComponent.getExecutor(), "Cannot return null from a non-@Nullable component method");
  }
}
