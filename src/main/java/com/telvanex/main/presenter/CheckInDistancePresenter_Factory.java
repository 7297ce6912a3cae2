/*
 * Dagger factory for CheckInDistancePresenter. get() builds the presenter from the interactor and
 * activity providers, in the constructor's parameter order, then runs the members injector on it
 * before returning it. The static create method wraps the constructor.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.domain.interactor.SubmitDsInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class CheckInDistancePresenter_Factory implements Factory<CheckInDistancePresenter> {
    private final MembersInjector<CheckInDistancePresenter> checkInDistancePresenterMembersInjector;
    private final Provider<SubmitDsInteractor> interactorProvider;
    private final Provider<Activity> activityProvider;

    public CheckInDistancePresenter_Factory(MembersInjector<CheckInDistancePresenter> checkInDistancePresenterMembersInjector, Provider<SubmitDsInteractor> interactorProvider, Provider<Activity> activityProvider) {
        // These asserts run only with assertions enabled. Otherwise a null provider fails later,
        // inside get().
        assert checkInDistancePresenterMembersInjector != null;
        this.checkInDistancePresenterMembersInjector = checkInDistancePresenterMembersInjector;
        assert interactorProvider != null;
        this.interactorProvider = interactorProvider;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
    }

    @Override
    public CheckInDistancePresenter get() {
        // The constructor registers the new presenter as the interactor's callback, so the
        // instance is already wired when member injection runs.
        return MembersInjectors.injectMembers(checkInDistancePresenterMembersInjector, new CheckInDistancePresenter(interactorProvider.get(), activityProvider.get()));
    }

    public static Factory<CheckInDistancePresenter> create(MembersInjector<CheckInDistancePresenter> checkInDistancePresenterMembersInjector, Provider<SubmitDsInteractor> interactorProvider, Provider<Activity> activityProvider) {
        return new CheckInDistancePresenter_Factory(checkInDistancePresenterMembersInjector, interactorProvider, activityProvider);
    }
}
