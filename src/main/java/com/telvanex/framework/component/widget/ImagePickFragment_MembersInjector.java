/*
 * Sets ImagePickFragment.presenter from a Provider, so each injection takes whatever instance the
 * provider returns at that moment. The static create and injectPresenter let a Dagger component
 * build the injector or set the field directly. injectMembers rejects a null fragment with a
 * NullPointerException.
 */
package com.telvanex.framework.component.widget;

import com.telvanex.framework.mvp.presenter.ImagePickPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ImagePickFragment_MembersInjector implements MembersInjector<ImagePickFragment> {
    private final Provider<ImagePickPresenter> presenterProvider;

    public ImagePickFragment_MembersInjector(Provider<ImagePickPresenter> presenterProvider) {
        // The assert is checked only when assertions are enabled. Otherwise a null provider fails
        // later, at get().
        assert presenterProvider != null;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<ImagePickFragment> create(Provider<ImagePickPresenter> presenterProvider) {
        return new ImagePickFragment_MembersInjector(presenterProvider);
    }

    public static void injectPresenter(ImagePickFragment instance, Provider<ImagePickPresenter> presenterProvider) {
        instance.presenter = presenterProvider.get();
    }

    @Override
    public final void injectMembers(ImagePickFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = this.presenterProvider.get();
            return;
        }
    }
}
