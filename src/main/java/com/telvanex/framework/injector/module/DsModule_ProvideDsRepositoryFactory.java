/*
 * Dagger Factory for DsRepository. get() pulls a RestDataStore and a CacheDataStore from their
 * Providers and hands them to DsModule.provideDsRepository. The factory keeps no instance, so each
 * get() returns whatever the module builds on that call, which is a new DsRepositoryImpl.
 */
package com.telvanex.framework.injector.module;

import com.telvanex.framework.data.datastore.CacheDataStore;
import com.telvanex.framework.data.datastore.RestDataStore;
import com.telvanex.framework.domain.repository.DsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DsModule_ProvideDsRepositoryFactory implements Factory<DsRepository> {
    private final DsModule module;
    private final Provider<RestDataStore> restProvider;
    private final Provider<CacheDataStore> cacheProvider;

    public DsModule_ProvideDsRepositoryFactory(DsModule module, Provider<RestDataStore> restProvider, Provider<CacheDataStore> cacheProvider) {
        assert module != null;
        this.module = module;
        assert restProvider != null;
        this.restProvider = restProvider;
        assert cacheProvider != null;
        this.cacheProvider = cacheProvider;
    }

    @Override
    public final DsRepository get() {
        // Provider order matches the module's parameters: REST store first, then cache store. A
        // null result is rejected with NullPointerException.
        return Preconditions.checkNotNull(
                module.provideDsRepository(restProvider.get(), cacheProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Static entry point that does the same as the constructor.
     */
    public static Factory<DsRepository> create(DsModule module, Provider<RestDataStore> restProvider, Provider<CacheDataStore> cacheProvider) {
        return new DsModule_ProvideDsRepositoryFactory(module, restProvider, cacheProvider);
    }
}
