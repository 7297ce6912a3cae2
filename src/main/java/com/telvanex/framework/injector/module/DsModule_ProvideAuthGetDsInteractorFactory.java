/*
 * Dagger Factory that builds an AuthGetDsInteractor. It asks its two Providers for an Executor and
 * a DsRepository and passes them to DsModule.provideAuthGetDsInteractor. Every get() resolves both
 * Providers again and calls the module anew, so nothing is cached here.
 */
package com.telvanex.framework.injector.module;

import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.repository.DsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.Executor;

import javax.inject.Provider;

public final class DsModule_ProvideAuthGetDsInteractorFactory implements Factory<AuthGetDsInteractor> {
    private final DsModule module;
    private final Provider<Executor> executorProvider;
    private final Provider<DsRepository> repositoryProvider;

    public DsModule_ProvideAuthGetDsInteractorFactory(DsModule module, Provider<Executor> executorProvider, Provider<DsRepository> repositoryProvider) {
        // These null checks run only when the JVM has assertions enabled. Otherwise a null
        // argument is stored as given and surfaces later as a NullPointerException inside get().
        assert module != null;
        this.module = module;
        assert executorProvider != null;
        this.executorProvider = executorProvider;
        assert repositoryProvider != null;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public final AuthGetDsInteractor get() {
        // If the module method returns null, Preconditions.checkNotNull throws
        // NullPointerException with the quoted message.
        return Preconditions.checkNotNull(
                module.provideAuthGetDsInteractor(executorProvider.get(), repositoryProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<AuthGetDsInteractor> create(DsModule module, Provider<Executor> executorProvider, Provider<DsRepository> repositoryProvider) {
        return new DsModule_ProvideAuthGetDsInteractorFactory(module, executorProvider, repositoryProvider);
    }
}
