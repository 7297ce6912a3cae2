/*
 * Fills WeSelectAreaPresenter's package-private interactor field from a provider. injectMembers
 * does this for a non-null instance. The static injectPostWithUrlInteractor does the same
 * assignment with a provider passed in on each call.
 */
package com.telvanex.framework.mvp.presenter;

import com.telvanex.framework.domain.interactor.PostWithUrlInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WeSelectAreaPresenter_MembersInjector implements MembersInjector<WeSelectAreaPresenter> {
    /**
     * Unlike injectMembers, this static form has no explicit null check. A null instance fails
     * with the plain NullPointerException from the field write.
     */
    public static void injectPostWithUrlInteractor(WeSelectAreaPresenter instance, Provider<PostWithUrlInteractor> interactorProvider) {  instance.interactor = interactorProvider.get();  }
    public static MembersInjector<WeSelectAreaPresenter> create(Provider<PostWithUrlInteractor> interactorProvider) {  return new WeSelectAreaPresenter_MembersInjector(interactorProvider);  }private final Provider<PostWithUrlInteractor> interactorProvider;

    public WeSelectAreaPresenter_MembersInjector(Provider<PostWithUrlInteractor> interactorProvider) {  
        super();  
        assert interactorProvider != null;  
        this.interactorProvider = interactorProvider;  
    }

    @Override
    public final void injectMembers(WeSelectAreaPresenter instance) {  
        if (instance == null) {  
            throw new NullPointerException("Cannot inject members into a null reference");  
        }  
        instance.interactor = interactorProvider.get();  
    }

}
