/*
 * Builds WeSelectAreaPresenter instances for Dagger. get() constructs a new presenter from the
 * activity, main-thread and view providers, then applies the members injector. Field injection
 * therefore happens only after the constructor has run.
 */
package com.telvanex.framework.mvp.presenter;

import android.app.Activity;

import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.mvp.view.MvpView;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class WeSelectAreaPresenter_Factory implements Factory<WeSelectAreaPresenter> {
    /**
     * A static shortcut to the constructor with the same four arguments.
     */
    public static Factory<WeSelectAreaPresenter> create(MembersInjector<WeSelectAreaPresenter> membersInjector, Provider<Activity> activityProvider, Provider<MainThread> mainThreadProvider, Provider<MvpView> viewProvider) {  return new WeSelectAreaPresenter_Factory(membersInjector, activityProvider, mainThreadProvider, viewProvider);  }private final MembersInjector<WeSelectAreaPresenter> membersInjector;
    private final Provider<Activity> activityProvider;
    private final Provider<MainThread> mainThreadProvider;
    private final Provider<MvpView> viewProvider;

    public WeSelectAreaPresenter_Factory(MembersInjector<WeSelectAreaPresenter> membersInjector, Provider<Activity> activityProvider, Provider<MainThread> mainThreadProvider, Provider<MvpView> viewProvider) {  
        super();  
        // These null checks are Java asserts, so they run only when assertions are enabled.
        // Otherwise a null provider fails later in get().
        assert membersInjector != null;  
        this.membersInjector = membersInjector;  
        assert activityProvider != null;  
        this.activityProvider = activityProvider;  
        assert mainThreadProvider != null;  
        this.mainThreadProvider = mainThreadProvider;  
        assert viewProvider != null;  
        this.viewProvider = viewProvider;  
    }

    @Override
    public final WeSelectAreaPresenter get() {  
        // Each call yields a new presenter and calls get() on every provider again. The argument
        // order follows the constructor: activity, main thread, view.
        return MembersInjectors.injectMembers(membersInjector, new WeSelectAreaPresenter(activityProvider.get(), mainThreadProvider.get(), viewProvider.get()));  
    }

}
