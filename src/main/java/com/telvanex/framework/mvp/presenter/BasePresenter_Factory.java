/*
 * Dagger factory that builds a BasePresenter. get draws one value from each of the four
 * constructor providers, calls the constructor, then passes the result to the members injector to
 * fill the @Inject fields. Each get call creates a new presenter, and create is a static shortcut
 * to the constructor.
 */
package com.telvanex.framework.mvp.presenter;

import android.app.Activity;

import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.ModifyAvatarInteractor;
import com.telvanex.framework.domain.interactor.UploadInteractor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import javax.inject.Provider;

public final class BasePresenter_Factory implements Factory<BasePresenter> {

    private final MembersInjector<BasePresenter> basePresenterMembersInjector;

    private final Provider<Activity> activityProvider;

    private final Provider<AuthGetDsInteractor> authGetDsProvider;

    private final Provider<ModifyAvatarInteractor> modifyAvatarProvider;

    private final Provider<UploadInteractor> uploadProvider;

    public BasePresenter_Factory(
            MembersInjector<BasePresenter> basePresenterMembersInjector,
            Provider<Activity> activityProvider,
            Provider<AuthGetDsInteractor> authGetDsProvider,
            Provider<ModifyAvatarInteractor> modifyAvatarProvider,
            Provider<UploadInteractor> uploadProvider) {
        // These null checks are Java asserts, which run only when assertions are enabled;
        // otherwise a null provider shows up later as a NullPointerException in get.
        assert basePresenterMembersInjector != null;
        this.basePresenterMembersInjector = basePresenterMembersInjector;
        assert activityProvider != null;
        this.activityProvider = activityProvider;
        assert authGetDsProvider != null;
        this.authGetDsProvider = authGetDsProvider;
        assert modifyAvatarProvider != null;
        this.modifyAvatarProvider = modifyAvatarProvider;
        assert uploadProvider != null;
        this.uploadProvider = uploadProvider;
    }

    @Override
    public BasePresenter get() {
        // The providers are read in constructor order: activity, auth data-source interactor,
        // avatar, upload. Member injection runs after construction, which is why the constructor
        // sees the @Inject fields as null.
        return MembersInjectors.injectMembers(
                basePresenterMembersInjector,
                new BasePresenter(
                        activityProvider.get(),
                        authGetDsProvider.get(),
                        modifyAvatarProvider.get(),
                        uploadProvider.get()));
    }

    public static Factory<BasePresenter> create(
            MembersInjector<BasePresenter> basePresenterMembersInjector,
            Provider<Activity> activityProvider,
            Provider<AuthGetDsInteractor> authGetDsProvider,
            Provider<ModifyAvatarInteractor> modifyAvatarProvider,
            Provider<UploadInteractor> uploadProvider) {
        return new BasePresenter_Factory(
                basePresenterMembersInjector,
                activityProvider,
                authGetDsProvider,
                modifyAvatarProvider,
                uploadProvider);
    }
}
