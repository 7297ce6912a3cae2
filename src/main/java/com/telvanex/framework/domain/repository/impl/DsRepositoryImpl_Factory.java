/*
 * Dagger Factory that builds a new DsRepositoryImpl on each get, pulling a RestDataStore and a
 * CacheDataStore from its providers at that moment.
 */
package com.telvanex.framework.domain.repository.impl;

import com.telvanex.framework.data.datastore.CacheDataStore;
import com.telvanex.framework.data.datastore.RestDataStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DsRepositoryImpl_Factory implements Factory<DsRepositoryImpl> {
  private final Provider<RestDataStore> restDataStoreProvider;
  private final Provider<CacheDataStore> cacheDataStoreProvider;

  public DsRepositoryImpl_Factory(Provider<RestDataStore> restDataStoreProvider, Provider<CacheDataStore> cacheDataStoreProvider) {  
    // These null checks run only when Java assertions are enabled; otherwise a null provider
    // surfaces later as an exception in get.
    assert restDataStoreProvider != null;
    this.restDataStoreProvider = restDataStoreProvider;
    assert cacheDataStoreProvider != null;
    this.cacheDataStoreProvider = cacheDataStoreProvider;
  }

  @Override
  public DsRepositoryImpl get() {  
    return new DsRepositoryImpl(restDataStoreProvider.get(), cacheDataStoreProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, returning the factory under its Factory
   * interface.
   */
  public static Factory<DsRepositoryImpl> create(Provider<RestDataStore> restDataStoreProvider, Provider<CacheDataStore> cacheDataStoreProvider) {  
    return new DsRepositoryImpl_Factory(restDataStoreProvider, cacheDataStoreProvider);
  }
}
