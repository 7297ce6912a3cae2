/*
 * Dagger factory that builds a new RestDataStore from the provider's RestAPI on each get call;
 * create is a static shortcut for the constructor.
 */
package com.telvanex.framework.data.datastore;

import com.telvanex.framework.data.net.RestAPI;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RestDataStore_Factory implements Factory<RestDataStore> {
  private final Provider<RestAPI> restApiProvider;

  public RestDataStore_Factory(Provider<RestAPI> restApiProvider) {  
    // This check runs only with assertions enabled, so a null provider otherwise surfaces in get.
    assert restApiProvider != null;
    this.restApiProvider = restApiProvider;
  }

  @Override
  public RestDataStore get() {  
    return new RestDataStore(restApiProvider.get());
  }

  public static Factory<RestDataStore> create(Provider<RestAPI> restApiProvider) {  
    return new RestDataStore_Factory(restApiProvider);
  }
}
