/*
 * Dagger module that supplies the Ds repository and five interactors, each interactor running on
 * an injected Executor. Four interactors take RestAPI directly. AuthGetDsInteractor takes a
 * DsRepository instead, so Dagger first calls provideDsRepository to build one. No method carries
 * a scope annotation, so every injection calls the matching method again and gets new objects.
 */
package com.telvanex.framework.injector.module;

import com.telvanex.framework.data.datastore.CacheDataStore;
import com.telvanex.framework.data.datastore.RestDataStore;
import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.ModifyAvatarInteractor;
import com.telvanex.framework.domain.interactor.PostWithUrlInteractor;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.domain.interactor.UploadInteractor;
import com.telvanex.framework.domain.repository.DsRepository;
import com.telvanex.framework.domain.repository.impl.DsRepositoryImpl;

import dagger.Provides;

import java.util.concurrent.Executor;

@dagger.Module
public class DsModule {
    /**
     * Because this method is unscoped, each request for DsRepository builds a separate
     * DsRepositoryImpl around the injected REST and cache stores. That includes the request made
     * on behalf of provideAuthGetDsInteractor.
     */
    @Provides
    public DsRepository provideDsRepository(RestDataStore restStore, CacheDataStore cacheStore) {
        return new DsRepositoryImpl(restStore, cacheStore);
    }

    @Provides
    public SubmitDsInteractor provideSubmitDsInteractor(Executor executor, RestAPI client) {
        return new SubmitDsInteractor(executor, client);
    }

    @Provides
    public UploadInteractor provideUploadInteractor(Executor executor, RestAPI client) {
        return new UploadInteractor(executor, client);
    }

    @Provides
    public ModifyAvatarInteractor provideModifyAvatarInteractor(Executor executor, RestAPI client) {
        return new ModifyAvatarInteractor(executor, client);
    }

    @Provides
    public PostWithUrlInteractor providePostWithUrlInteractor(Executor executor, RestAPI client) {
        return new PostWithUrlInteractor(executor, client);
    }

    @Provides
    public AuthGetDsInteractor provideAuthGetDsInteractor(Executor executor, DsRepository repository) {
        return new AuthGetDsInteractor(executor, repository);
    }
}
