/*
 * Dagger factory for GetDsPresenter. get draws one value from each of the four providers in
 * constructor order, builds the presenter and then runs the members injector on it. Each call
 * yields a new presenter, and the static create method only wraps the constructor.
 */
package com.telvanex.framework.mvp.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class GetDsPresenter_Factory implements Factory<GetDsPresenter> {

    private final MembersInjector<GetDsPresenter> getDsPresenterMembersInjector;

    private final Provider<AuthGetDsInteractor> authGetDsProvider;

    private final Provider<Activity> activityProvider;

    private final Provider<MainThread> mainThreadProvider;

    private final Provider<MvpView> viewProvider;

    public GetDsPresenter_Factory(
            MembersInjector<GetDsPresenter> getDsPresenterMembersInjector,
            Provider<AuthGetDsInteractor> authGetDsProvider,
            Provider<Activity> activityProvider,
            Provider<MainThread> mainThreadProvider,
            Provider<MvpView> viewProvider) {
        // Java asserts, checked only when assertions are enabled; otherwise a null provider fails
        // later inside get.
        assert getDsPresenterMembersInjector != null;
        this.getDsPresenterMembersInjector = getDsPresenterMembersInjector;
        assert authGetDsProvider != null;
        this.authGetDsProvider = authGetDsProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert mainThreadProvider != null;
        this.mainThreadProvider = mainThreadProvider;
        assert viewProvider != null;
        this.viewProvider = viewProvider;
    }

    @Override
    public GetDsPresenter get() {
        // The Activity provider must supply a BaseActivityMvpView and the view provider a
        // GetDsMvpView, because the constructor casts both.
        return MembersInjectors.injectMembers(
                getDsPresenterMembersInjector,
                new GetDsPresenter(
                        authGetDsProvider.get(),
                        activityProvider.get(),
                        mainThreadProvider.get(),
                        viewProvider.get()));
    }

    public static Factory<GetDsPresenter> create(
            MembersInjector<GetDsPresenter> getDsPresenterMembersInjector,
            Provider<AuthGetDsInteractor> authGetDsProvider,
            Provider<Activity> activityProvider,
            Provider<MainThread> mainThreadProvider,
            Provider<MvpView> viewProvider) {
        return new GetDsPresenter_Factory(
                getDsPresenterMembersInjector,
                authGetDsProvider,
                activityProvider,
                mainThreadProvider,
                viewProvider);
    }
}
