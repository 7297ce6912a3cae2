/*
 * Dagger factory for CheckCountPresenter. get() builds the presenter from the activity, view and
 * main-thread providers, in the constructor's parameter order. It then hands the presenter to the
 * members injector, which fills the three interactor fields; without that step those fields stay
 * null and every load method fails. The static create method wraps the constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CheckCountPresenter_Factory implements Factory<CheckCountPresenter> {
    private final MembersInjector<CheckCountPresenter> checkCountPresenterMembersInjector;
    private final Provider<Activity> activityProvider;
    private final Provider<MvpView> mvpViewProvider;
    private final Provider<MainThread> mainThreadProvider;

    public CheckCountPresenter_Factory(MembersInjector<CheckCountPresenter> checkCountPresenterMembersInjector, Provider<Activity> activityProvider, Provider<MvpView> mvpViewProvider, Provider<MainThread> mainThreadProvider) {
        // These asserts only run with assertions enabled. Otherwise a null provider surfaces
        // later, when get() calls it.
        assert checkCountPresenterMembersInjector != null;
        this.checkCountPresenterMembersInjector = checkCountPresenterMembersInjector;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert mvpViewProvider != null;
        this.mvpViewProvider = mvpViewProvider;
        assert mainThreadProvider != null;
        this.mainThreadProvider = mainThreadProvider;
    }

    @Override
    public CheckCountPresenter get() {
        // The constructor does not touch the interactors, so it is safe for injectMembers to
        // assign them only afterwards.
        return MembersInjectors.injectMembers(checkCountPresenterMembersInjector, new CheckCountPresenter(activityProvider.get(), mvpViewProvider.get(), mainThreadProvider.get()));
    }

    public static Factory<CheckCountPresenter> create(MembersInjector<CheckCountPresenter> checkCountPresenterMembersInjector, Provider<Activity> activityProvider, Provider<MvpView> mvpViewProvider, Provider<MainThread> mainThreadProvider) {
        return new CheckCountPresenter_Factory(checkCountPresenterMembersInjector, activityProvider, mvpViewProvider, mainThreadProvider);
    }
}
