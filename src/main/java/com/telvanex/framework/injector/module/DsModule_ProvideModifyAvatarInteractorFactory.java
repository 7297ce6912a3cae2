/*
 * Dagger Factory that supplies ModifyAvatarInteractor. Each get() fetches an Executor and a
 * RestAPI from the stored Providers and forwards them to DsModule.provideModifyAvatarInteractor.
 * Instances are not reused between calls.
 */
package com.telvanex.framework.injector.module;

import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.domain.interactor.ModifyAvatarInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DsModule_ProvideModifyAvatarInteractorFactory implements Factory<ModifyAvatarInteractor> {
    private final DsModule module;
    private final Provider<Executor> executorProvider;
    private final Provider<RestAPI> clientProvider;

    /**
     * The assert statements guard against null arguments only when assertions are enabled at run
     * time.
     */
    public DsModule_ProvideModifyAvatarInteractorFactory(DsModule module, Provider<Executor> executorProvider, Provider<RestAPI> clientProvider) {
        assert module != null;
        this.module = module;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public final ModifyAvatarInteractor get() {
        // Providers are resolved in argument order, executor first. If the module returns null,
        // Preconditions.checkNotNull throws NullPointerException rather than handing null to the
        // caller.
        return Preconditions.checkNotNull(
                module.provideModifyAvatarInteractor(executorProvider.get(), clientProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<ModifyAvatarInteractor> create(DsModule module, Provider<Executor> executorProvider, Provider<RestAPI> clientProvider) {
        return new DsModule_ProvideModifyAvatarInteractorFactory(module, executorProvider, clientProvider);
    }
}
