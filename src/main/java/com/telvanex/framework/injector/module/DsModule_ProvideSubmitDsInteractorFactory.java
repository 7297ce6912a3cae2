/*
 * Dagger Factory for SubmitDsInteractor. get() draws an Executor and a RestAPI from their
 * Providers and lets DsModule.provideSubmitDsInteractor build the interactor. Nothing is held
 * between calls apart from the module and the two Providers.
 */
package com.telvanex.framework.injector.module;

import com.telvanex.framework.data.net.RestAPI;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DsModule_ProvideSubmitDsInteractorFactory implements Factory<SubmitDsInteractor> {
    private final DsModule module;
    private final Provider<Executor> executorProvider;
    private final Provider<RestAPI> clientProvider;

    /**
     * The asserts check arguments for null only when assertions are switched on. Otherwise the
     * arguments are stored as given.
     */
    public DsModule_ProvideSubmitDsInteractorFactory(DsModule module, Provider<Executor> executorProvider, Provider<RestAPI> clientProvider) {
        assert module != null;
        this.module = module;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert clientProvider != null;
        this.clientProvider = clientProvider;
    }

    @Override
    public final SubmitDsInteractor get() {
        // Executor is fetched before client. A null module result is rejected with
        // NullPointerException.
        return Preconditions.checkNotNull(
                module.provideSubmitDsInteractor(executorProvider.get(), clientProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<SubmitDsInteractor> create(DsModule module, Provider<Executor> executorProvider, Provider<RestAPI> clientProvider) {
        return new DsModule_ProvideSubmitDsInteractorFactory(module, executorProvider, clientProvider);
    }
}
