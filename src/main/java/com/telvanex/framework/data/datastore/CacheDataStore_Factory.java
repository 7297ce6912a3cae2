/*
 * Dagger factory that builds a new CacheDataStore on each get call, taking the WeCacheHelper from
 * the provider at that moment.
 */
package com.telvanex.framework.data.datastore;

import com.telvanex.core.cache.data.WeCacheHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CacheDataStore_Factory implements Factory<CacheDataStore> {
  private final Provider<WeCacheHelper> cacheHelperProvider;

  public CacheDataStore_Factory(Provider<WeCacheHelper> cacheHelperProvider) {  
    // This null check runs only when Java assertions are enabled; otherwise a null provider fails
    // later in get.
    assert cacheHelperProvider != null;
    this.cacheHelperProvider = cacheHelperProvider;
  }

  @Override
  public CacheDataStore get() {  
    return new CacheDataStore(cacheHelperProvider.get());
  }

  public static Factory<CacheDataStore> create(Provider<WeCacheHelper> cacheHelperProvider) {  
    return new CacheDataStore_Factory(cacheHelperProvider);
  }
}
