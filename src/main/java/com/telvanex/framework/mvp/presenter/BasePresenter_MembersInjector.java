/*
 * Fills BasePresenter's three @Inject fields from their providers, either all at once through
 * injectMembers or one at a time with the static inject methods. It writes the package-private
 * fields directly, which requires it to live in the presenter's package.
 */
package com.telvanex.framework.mvp.presenter;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BasePresenter_MembersInjector implements MembersInjector<BasePresenter> {

    private final Provider<SubmitDsInteractor> submitDsInteractorProvider;

    private final Provider<SettingsManager> settingsProvider;

    private final Provider<MainThread> mainThreadProvider;

    public BasePresenter_MembersInjector(
            Provider<SubmitDsInteractor> submitDsInteractorProvider,
            Provider<SettingsManager> settingsProvider,
            Provider<MainThread> mainThreadProvider) {
        assert submitDsInteractorProvider != null;
        this.submitDsInteractorProvider = submitDsInteractorProvider;
        assert settingsProvider != null;
        this.settingsProvider = settingsProvider;
        assert mainThreadProvider != null;
        this.mainThreadProvider = mainThreadProvider;
    }

    @Override
    public void injectMembers(BasePresenter instance) {
        // A null target is rejected before any provider is queried, so no provider is called for
        // it.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Each provider is asked once per injection; repeated injection installs whatever
        // instances the providers return at that time.
        instance.submitInteractor = submitDsInteractorProvider.get();
        instance.settings = settingsProvider.get();
        instance.mainThread = mainThreadProvider.get();
    }

    public static MembersInjector<BasePresenter> create(
            Provider<SubmitDsInteractor> submitDsInteractorProvider,
            Provider<SettingsManager> settingsProvider,
            Provider<MainThread> mainThreadProvider) {
        return new BasePresenter_MembersInjector(
                submitDsInteractorProvider, settingsProvider, mainThreadProvider);
    }

    /**
     * Each static helper sets a single field from its provider, independently of the other two.
     */
    public static void injectSubmitDsInteractor(BasePresenter instance,
                                                Provider<SubmitDsInteractor> submitDsInteractorProvider) {
        instance.submitInteractor = submitDsInteractorProvider.get();
    }

    public static void injectSettings(BasePresenter instance, Provider<SettingsManager> settingsProvider) {
        instance.settings = settingsProvider.get();
    }

    public static void injectMainThread(BasePresenter instance, Provider<MainThread> mainThreadProvider) {
        instance.mainThread = mainThreadProvider.get();
    }
}
