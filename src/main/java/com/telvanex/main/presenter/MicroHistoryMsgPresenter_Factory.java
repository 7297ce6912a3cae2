/*
 * Creates `MicroHistoryMsgPresenter` instances. `get` takes an activity, a main-thread executor
 * and a view from the providers, calls the constructor, then lets the members injector set the two
 * interactor fields. Because of this order, the interactors are null inside the constructor but
 * set before the presenter is returned. Each `get` builds a new presenter and calls every provider
 * once.
 */
package com.telvanex.main.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class MicroHistoryMsgPresenter_Factory implements Factory<MicroHistoryMsgPresenter> {
    private final MembersInjector<MicroHistoryMsgPresenter> microHistoryMsgPresenterMembersInjector;
    private final Provider<Activity> activityProvider;
    private final Provider<MainThread> mainThreadProvider;
    private final Provider<MvpView> mvpViewProvider;

    /**
     * The asserts apply only when assertions are enabled; otherwise a null provider fails later in
     * `get`.
     */
    public MicroHistoryMsgPresenter_Factory(MembersInjector<MicroHistoryMsgPresenter> microHistoryMsgPresenterMembersInjector, Provider<Activity> activityProvider, Provider<MainThread> mainThreadProvider, Provider<MvpView> mvpViewProvider) {  
        assert microHistoryMsgPresenterMembersInjector != null;
        this.microHistoryMsgPresenterMembersInjector = microHistoryMsgPresenterMembersInjector;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert mainThreadProvider != null;
        this.mainThreadProvider = mainThreadProvider;
        assert mvpViewProvider != null;
        this.mvpViewProvider = mvpViewProvider;
    }

    @Override
    public MicroHistoryMsgPresenter get() {
        // The view provider must supply a `MicroHistoryMsgMvpView` and the activity must be a
        // `BaseActivityMvpView`, or the constructor's casts throw.
        return MembersInjectors.injectMembers(microHistoryMsgPresenterMembersInjector, new MicroHistoryMsgPresenter(activityProvider.get(), mainThreadProvider.get(), mvpViewProvider.get()));
    }

    /**
     * Static creator that simply wraps the constructor.
     */
    public static Factory<MicroHistoryMsgPresenter> create(MembersInjector<MicroHistoryMsgPresenter> microHistoryMsgPresenterMembersInjector, Provider<Activity> activityProvider, Provider<MainThread> mainThreadProvider, Provider<MvpView> mvpViewProvider) {
        return new MicroHistoryMsgPresenter_Factory(microHistoryMsgPresenterMembersInjector, activityProvider, mainThreadProvider, mvpViewProvider);
    }

}
