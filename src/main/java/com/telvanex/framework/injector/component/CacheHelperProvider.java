/*
 * Supplies the WeCacheHelper from the BaseComponent to the fragment graph, where it feeds
 * CacheDataStore; each get() asks the component again.
 */
package com.telvanex.framework.injector.component;

import com.telvanex.core.cache.data.WeCacheHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

class CacheHelperProvider implements Factory<WeCacheHelper> {
  private final BaseComponent baseComponent;

  final DaggerFragmentComponent.Builder builder;

  CacheHelperProvider(DaggerFragmentComponent.Builder builder) {
    this.builder = builder;
    // Captured once; baseComponent must be set before construction.
    this.baseComponent = builder.baseComponent;
  }

  @Override
  public WeCacheHelper get() {
    return Preconditions.checkNotNull(
        baseComponent.getCache(), "Cannot return null from a non-@Nullable component method");
  }
}
