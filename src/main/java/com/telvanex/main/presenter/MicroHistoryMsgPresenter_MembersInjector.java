/*
 * Sets the two interactor fields of `MicroHistoryMsgPresenter` from providers. `injectMembers`
 * fills both at once, while the static `inject` methods fill one field each from a given provider.
 * Every assignment calls the provider's `get`, so the providers decide whether presenters share an
 * interactor instance.
 */
package com.telvanex.main.presenter;

import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.PostWithUrlInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MicroHistoryMsgPresenter_MembersInjector implements MembersInjector<MicroHistoryMsgPresenter> {
    private final Provider<AuthGetDsInteractor> getDsInteractorProvider;
    private final Provider<PostWithUrlInteractor> postWithUrlInteractorProvider;

    /**
     * The asserts apply only when assertions are enabled.
     */
    public MicroHistoryMsgPresenter_MembersInjector(Provider<AuthGetDsInteractor> getDsInteractorProvider, Provider<PostWithUrlInteractor> postWithUrlInteractorProvider) {  
        assert getDsInteractorProvider != null;
        this.getDsInteractorProvider = getDsInteractorProvider;
        assert postWithUrlInteractorProvider != null;
        this.postWithUrlInteractorProvider = postWithUrlInteractorProvider;
    }

    public static MembersInjector<MicroHistoryMsgPresenter> create(Provider<AuthGetDsInteractor> getDsInteractorProvider, Provider<PostWithUrlInteractor> postWithUrlInteractorProvider) {
        return new MicroHistoryMsgPresenter_MembersInjector(getDsInteractorProvider, postWithUrlInteractorProvider);
    }

    /**
     * A null instance throws `NullPointerException` before any provider is used; otherwise the
     * data-source interactor is set first, then the post interactor.
     */
    @Override
    public void injectMembers(MicroHistoryMsgPresenter instance) {  
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }    instance.getDsInteractor = getDsInteractorProvider.get();
        instance.postWithUrlInteractor = postWithUrlInteractorProvider.get();
    }

    /**
     * The static setters make no null check, so a null instance throws `NullPointerException` at
     * the assignment.
     */
    public static void injectGetDsInteractor(MicroHistoryMsgPresenter instance, Provider<AuthGetDsInteractor> getDsInteractorProvider) {
        instance.getDsInteractor = getDsInteractorProvider.get();
    }

    public static void injectPostWithUrlInteractor(MicroHistoryMsgPresenter instance, Provider<PostWithUrlInteractor> postWithUrlInteractorProvider) {
        instance.postWithUrlInteractor = postWithUrlInteractorProvider.get();
    }

}
