/*
 * Builds ImagePickPresenter instances for Dagger. get() takes one value from each of the four
 * providers and passes them to the presenter's constructor. It then runs the members injector on
 * the new object before returning it. Every get() call builds a new presenter and asks each
 * provider again.
 */
package com.telvanex.framework.mvp.presenter;

import android.app.Activity;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.UploadInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class ImagePickPresenter_Factory implements Factory<ImagePickPresenter> {
    /**
     * A static shortcut to the constructor with the same five arguments.
     */
    public static Factory<ImagePickPresenter> create(MembersInjector<ImagePickPresenter> membersInjector, Provider<UploadInteractor> interactorProvider, Provider<Activity> activityProvider, Provider<MainThread> mainThreadProvider, Provider<SettingsManager> settingsProvider) {  return new ImagePickPresenter_Factory(membersInjector, interactorProvider, activityProvider, mainThreadProvider, settingsProvider);  }private final MembersInjector<ImagePickPresenter> membersInjector;
    private final Provider<UploadInteractor> interactorProvider;
    private final Provider<Activity> activityProvider;
    private final Provider<MainThread> mainThreadProvider;
    private final Provider<SettingsManager> settingsProvider;

    public ImagePickPresenter_Factory(MembersInjector<ImagePickPresenter> membersInjector, Provider<UploadInteractor> interactorProvider, Provider<Activity> activityProvider, Provider<MainThread> mainThreadProvider, Provider<SettingsManager> settingsProvider) {  
        super();  
        // These null checks are Java asserts and run only when assertions are enabled. With
        // assertions off, a null provider surfaces later as a NullPointerException inside get().
        assert membersInjector != null;  
        this.membersInjector = membersInjector;  
        assert interactorProvider != null;  
        this.interactorProvider = interactorProvider;  
        assert activityProvider != null;  
        this.activityProvider = activityProvider;  
        assert mainThreadProvider != null;  
        this.mainThreadProvider = mainThreadProvider;  
        assert settingsProvider != null;  
        this.settingsProvider = settingsProvider;  
    }

    @Override
    public final ImagePickPresenter get() {  
        // The argument order must match the constructor's parameter order: interactor, activity,
        // main thread, settings. Injection of members happens only after the constructor has
        // already registered the presenter as the interactor's callback.
        return MembersInjectors.injectMembers(membersInjector, new ImagePickPresenter(interactorProvider.get(), activityProvider.get(), mainThreadProvider.get(), settingsProvider.get()));  
    }

}
