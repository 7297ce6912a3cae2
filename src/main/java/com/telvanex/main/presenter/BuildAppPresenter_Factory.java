/*
 * Dagger factory that builds a BuildAppPresenter. Each get() call takes a value from each of the
 * four providers and passes them to the constructor in the order interactor, activity, main
 * thread, view. It then runs the members injector on the new instance before returning it. The
 * static create method only wraps the constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class BuildAppPresenter_Factory implements Factory<BuildAppPresenter> {
    private final MembersInjector<BuildAppPresenter> buildAppPresenterMembersInjector;
    private final Provider<AuthGetDsInteractor> interactorProvider;
    private final Provider<Activity> activityProvider;
    private final Provider<MainThread> mainThreadProvider;
    private final Provider<MvpView> mvpViewProvider;

    public BuildAppPresenter_Factory(MembersInjector<BuildAppPresenter> buildAppPresenterMembersInjector, Provider<AuthGetDsInteractor> interactorProvider, Provider<Activity> activityProvider, Provider<MainThread> mainThreadProvider, Provider<MvpView> mvpViewProvider) {
        // These assert checks run only when assertions are enabled. Otherwise a null provider is
        // stored and fails only later, inside get().
        assert buildAppPresenterMembersInjector != null;
        this.buildAppPresenterMembersInjector = buildAppPresenterMembersInjector;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert mainThreadProvider != null;
        this.mainThreadProvider = mainThreadProvider;
        assert mvpViewProvider != null;
        this.mvpViewProvider = mvpViewProvider;
    }

    @Override
    public BuildAppPresenter get() {
        // The constructor already attaches the presenter's callback to the interactor, so the
        // instance is wired before member injection runs. Argument order must follow the @Inject
        // constructor's parameter order.
        return MembersInjectors.injectMembers(buildAppPresenterMembersInjector, new BuildAppPresenter(interactorProvider.get(), activityProvider.get(), mainThreadProvider.get(), mvpViewProvider.get()));
    }

    /**
     * Same as calling the constructor, kept as the static entry point for building this factory.
     */
    public static Factory<BuildAppPresenter> create(MembersInjector<BuildAppPresenter> buildAppPresenterMembersInjector, Provider<AuthGetDsInteractor> interactorProvider, Provider<Activity> activityProvider, Provider<MainThread> mainThreadProvider, Provider<MvpView> mvpViewProvider) {
        return new BuildAppPresenter_Factory(buildAppPresenterMembersInjector, interactorProvider, activityProvider, mainThreadProvider, mvpViewProvider);
    }
}
