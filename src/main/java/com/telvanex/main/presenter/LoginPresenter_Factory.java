/*
 * Creates `LoginPresenter` instances. `get` takes an interactor and an activity from the providers
 * and calls the constructor, then lets the members injector fill the `@Inject` fields. Because of
 * this order, those fields are still null inside the constructor and set before the presenter is
 * returned.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.main.domain.login.HttpLoginInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class LoginPresenter_Factory implements Factory<LoginPresenter> {
    private final MembersInjector<LoginPresenter> loginPresenterMembersInjector;
    private final Provider<HttpLoginInteractor> interactorProvider;
    private final Provider<Activity> activityProvider;

    /**
     * The asserts run only when assertions are enabled; otherwise a null provider shows up later
     * as a `NullPointerException` in `get`.
     */
    public LoginPresenter_Factory(MembersInjector<LoginPresenter> loginPresenterMembersInjector, Provider<HttpLoginInteractor> interactorProvider, Provider<Activity> activityProvider) {  
        assert loginPresenterMembersInjector != null;
        this.loginPresenterMembersInjector = loginPresenterMembersInjector;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    @Override
    public LoginPresenter get() {
        // Each call builds a new presenter and takes fresh values from every provider.
        return MembersInjectors.injectMembers(loginPresenterMembersInjector, new LoginPresenter(interactorProvider.get(), activityProvider.get()));
    }

    /**
     * Static creator that simply wraps the constructor.
     */
    public static Factory<LoginPresenter> create(MembersInjector<LoginPresenter> loginPresenterMembersInjector, Provider<HttpLoginInteractor> interactorProvider, Provider<Activity> activityProvider) {
        return new LoginPresenter_Factory(loginPresenterMembersInjector, interactorProvider, activityProvider);
    }

}
